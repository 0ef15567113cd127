// Stand-in for Play Games services' buffer of events (see EventsClient.loadByIds).
package com.google.android.gms.games.event;

import java.util.List;

public class EventBuffer {
    private final List<Event> events;

    public EventBuffer(List<Event> events) {
        this.events = events;
    }

    public Event get(int position) {
        return events.get(position);
    }
}
