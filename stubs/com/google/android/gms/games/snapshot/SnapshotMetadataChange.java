// Stand-in for a change of a Play Games services saved game's metadata (see
// SnapshotsClient.commitAndClose): the fields a Builder set, null for those it left alone.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private String description;
    private Long progressValue;
    private Long playedTimeMillis;
    private Bitmap coverImage;

    public String getDescription() {
        return description;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public static class Builder {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setDescription(String description) {
            change.description = description;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            change.progressValue = progressValue;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            change.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            change.coverImage = coverImage;
            return this;
        }

        /**
         * Returns the builder's own object, so a later setter changes it too, unlike Play Games
         * services, where build makes a new change.
         */
        public SnapshotMetadataChange build() {
            return change;
        }
    }
}
