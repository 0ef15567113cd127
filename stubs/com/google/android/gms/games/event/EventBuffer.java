// Stand-in for Play Games services' buffer of events (see EventsClient.loadByIds); release empties it.
package com.google.android.gms.games.event;

import java.util.List;

public class EventBuffer {
    private final List<Event> events;

    public EventBuffer(List<Event> events) {
        this.events = events;
    }

    public int getCount() {
        return events.size();
    }

    public void release() {
        events.clear();
    }

    public Event get(int position) {
        return events.get(position);
    }
}
