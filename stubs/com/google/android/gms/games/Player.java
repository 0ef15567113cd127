// Stand-in for a Play Games services player (see GamesServer): a player without an icon has a
// null icon uri. It holds its own data, so freeze (a copy that outlives the buffer) gives itself.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String displayName;
    private final String playerId;
    private final String title;
    private final Uri iconImageUri;
    private final PlayerLevelInfo levelInfo;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(String displayName, String playerId, String title, Uri iconImageUri, PlayerLevelInfo levelInfo) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.title = title;
        this.iconImageUri = iconImageUri;
        this.levelInfo = levelInfo;
    }

    public Player freeze() {
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasIconImage() {
        return iconImageUri != null;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }

    public PlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }
}
