// Stand-in for Play Games services' saved games client (a service of Google Play services, not to
// be had here): saved games are kept in GamesServer by unique name. open(name, true) creates an
// empty one when the name is new, open(name, false, policy) fails for an unknown name. A saved game
// in conflict with another device's version opens as a conflict without data under
// RESOLUTION_POLICY_MANUAL (open without a policy); any other policy keeps the version it picks.
// commitAndClose stores the contents' bytes and the metadata change, discardAndClose drops them.
// The select screen is the Intent "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT" with the
// extras "title", "allowCreate", "allowDelete" and "maxSnapshots"; it answers with the extra
// "com.google.android.gms.games.SNAPSHOT_METADATA" (a SnapshotMetadata) for a chosen save or
// "com.google.android.gms.games.SNAPSHOT_NEW" for a new one. One log line per call (tag "PlayGames").
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    // A conflict has no data.
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            if (data == null) {
                throw new IllegalStateException("The snapshot is in conflict; use getConflict()");
            }
            return data;
        }
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        Log.i("PlayGames", "getSelectSnapshotIntent " + title + " add=" + allowAddButton + " delete=" + allowDelete + " max=" + maxSnapshots);
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title)
                .putExtra("allowCreate", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        GamesServer.SavedGame saved = GamesServer.savedGames.get(fileName);
        Log.i("PlayGames", "snapshot open " + fileName + " create=" + createIfNotFound + " policy=" + conflictPolicy + (saved == null ? " (new name)" : ""));
        if (saved == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No saved game named " + fileName)));
            }
            saved = new GamesServer.SavedGame();
            saved.lastModifiedTimestamp = System.currentTimeMillis();
            GamesServer.savedGames.put(fileName, saved);
        }
        if (saved.conflicting != null) {
            if (conflictPolicy == RESOLUTION_POLICY_MANUAL) {
                return Tasks.forResult(new DataOrConflict<>(null));
            }
            GamesServer.SavedGame other = saved.conflicting;
            saved.conflicting = null;
            boolean otherWins = conflictPolicy == RESOLUTION_POLICY_LONGEST_PLAYTIME ? other.playedTimeMillis > saved.playedTimeMillis
                    : conflictPolicy == RESOLUTION_POLICY_HIGHEST_PROGRESS ? other.progressValue > saved.progressValue
                    : other.lastModifiedTimestamp > saved.lastModifiedTimestamp;
            if (otherWins) {
                saved = other;
                GamesServer.savedGames.put(fileName, other);
            }
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, saved.data)));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        Log.i("PlayGames", "snapshot discardAndClose " + snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String name = snapshot.getMetadata().getUniqueName();
        GamesServer.SavedGame saved = GamesServer.savedGames.get(name);
        if (saved == null) {
            Log.i("PlayGames", "snapshot commitAndClose " + name + ": no such saved game");
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No saved game named " + name)));
        }
        try {
            saved.data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (metadataChange.getDescription() != null) {
            saved.description = metadataChange.getDescription();
        }
        if (metadataChange.getProgressValue() != null) {
            saved.progressValue = metadataChange.getProgressValue();
        }
        if (metadataChange.getPlayedTimeMillis() != null) {
            saved.playedTimeMillis = metadataChange.getPlayedTimeMillis();
        }
        if (metadataChange.getCoverImage() != null) {
            saved.coverImage = metadataChange.getCoverImage();
        }
        saved.lastModifiedTimestamp = System.currentTimeMillis();
        Log.i("PlayGames", "snapshot commitAndClose " + name + " " + saved.data.length + " bytes, description=" + saved.description
                + " progress=" + saved.progressValue + " playedTime=" + saved.playedTimeMillis + " cover=" + (saved.coverImage != null));
        return Tasks.forResult(snapshot.getMetadata());
    }
}
