// Stand-in for Play Games services' events client (a service of Google Play services, not to be
// had here): the events of GamesServer's catalog keep their summed values for the run; loading an
// id the catalog does not hold fails. One log line per call (tag "PlayGames").
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsClient {
    public Task<AnnotatedData<EventBuffer>> loadByIds(boolean forceReload, String... eventIds) {
        Log.i("PlayGames", "events loadByIds " + Arrays.toString(eventIds) + " forceReload=" + forceReload);
        List<Event> events = new ArrayList<>();
        for (String eventId : eventIds) {
            Event event = GamesServer.event(eventId);
            if (event == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Unknown event id " + eventId)));
            }
            events.add(event);
        }
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(events)));
    }

    public void increment(String eventId, int incrementAmount) {
        Long value = GamesServer.eventValues.get(eventId);
        if (value == null) {
            Log.i("PlayGames", "events increment " + eventId + " by " + incrementAmount + ": unknown event id, ignored");
            return;
        }
        Log.i("PlayGames", "events increment " + eventId + " by " + incrementAmount + " = " + (value + incrementAmount));
        GamesServer.eventValues.put(eventId, value + incrementAmount);
    }
}
