// Stand-in for a Play Games services event (see GamesServer's catalog).
package com.google.android.gms.games.event;

import android.net.Uri;

public class Event {
    private final String eventId;
    private final String name;
    private final String description;
    private final long value;
    private final boolean visible;
    private final Uri iconImageUri;

    public Event(String eventId, String name, String description, long value, boolean visible, Uri iconImageUri) {
        this.eventId = eventId;
        this.name = name;
        this.description = description;
        this.value = value;
        this.visible = visible;
        this.iconImageUri = iconImageUri;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getValue() {
        return value;
    }

    /**
     * Gives plain digits with no locale grouping in this stub, unlike Play Games services, which
     * formats the value for the user's locale.
     */
    public String getFormattedValue() {
        return String.valueOf(value);
    }

    public boolean isVisible() {
        return visible;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
