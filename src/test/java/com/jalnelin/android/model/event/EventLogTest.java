/*
 * Checks the event log end to end against the stub ApiServer and the repository RepositoryFactory
 * builds on the app. The first test lets the launched wizard upload its events. It then runs
 * EventsSenderRunnable directly through a wrapper repository that logs one more event while the
 * batch is being read, and checks that only the sent events are deleted. The second test writes a
 * raw row whose JSON is cut off and checks that reading skips it.
 */
package com.jalnelin.android.model.event;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalnelin.android.AppRun;
import com.jalnelin.android.AppTest;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.monitoring.DebugActivity;
import com.jalnelin.android.model.repository.EventRepository;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.event.EventsSenderRunnable;
import com.jalnelin.android.user.UserFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventLogTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loggedEventsAreUploadedAndOnlySentOnesDeleted() throws Exception {
        // The welcome wizard logs its slides; the app uploads them in the background.
        int uploads = ApiServer.start().receivedLogs().size();
        AppRun.start(AppRun.launcherIntent());
        AppRun.run(2000);
        EventRepository events = RepositoryFactory.getEventRepository(app);
        // After the 2000 given to AppRun.run, every event the wizard logged must already have been
        // sent and removed.
        assertTrue(events.getAllEvents().isEmpty());
        assertTrue(ApiServer.start().receivedLogs().size() > uploads);

        // 100 events of this device are sent while one more is stored during the request.
        String device = new DeviceUuidFactory(app).getDeviceUuid().toString();
        for (int i = 0; i < 100; i++) {
            events.logEvent(new AppClosedEvent(device));
        }
        // getAllEvents reads the stored set first and only then logs a UserOpenedAppEvent, so that
        // event lands after the sender has taken its batch; the other three methods pass straight
        // through.
        EventRepository sending = new EventRepository() {
            public Set<Event> getAllEvents() {
                Set<Event> all = events.getAllEvents();
                events.logEvent(new UserOpenedAppEvent(device));
                return all;
            }

            public void deleteEventsByUuid(Set<String> ids) {
                events.deleteEventsByUuid(ids);
            }

            public Set<Event> getAllEventsById(Set<String> ids) {
                return events.getAllEventsById(ids);
            }

            public void logEvent(Event event) {
                events.logEvent(event);
            }
        };
        // Calling run() here, rather than scheduling it, does the whole send on the test thread,
        // so the assertions below see its finished result.
        new EventsSenderRunnable(sending, RepositoryFactory.getJalneLinRepository(app), UserFactory.createUserDetails(app), app).run();
        List<JsonObject> received = ApiServer.start().receivedLogs();
        // The store was empty before the loop, so a last upload holding exactly 100 logs means the
        // event added mid-request was left out of the batch.
        assertEquals(100, received.get(received.size() - 1).getAsJsonArray("logs").size());
        // One event remaining, and it being the UserOpenedAppEvent, shows the sender deletes only
        // what it sent and does not clear the whole table.
        assertEquals(1, events.getAllEvents().size());
        assertTrue(events.getAllEvents().iterator().next() instanceof UserOpenedAppEvent);

        // The debug screen lists every stored event.
        Activity debug = AppRun.start(new Intent(app, DebugActivity.class));
        // The list's count of 1 matches the single event left in the store.
        assertEquals(1, ((ListView) debug.findViewById(R.id.debugContentDownloadList)).getAdapter().getCount());
    }

    @Test
    public void storedEventWithATruncatedBodyIsSkipped() throws Exception {
        EventRepository events = RepositoryFactory.getEventRepository(app);
        events.logEvent(new AppClosedEvent("device"));
        ContentValues row = new ContentValues();
        // The message is JSON cut off mid-object, so it cannot be parsed; getAllEvents must drop
        // this row instead of failing.
        row.put("message", "{\"timestamp\":1");
        row.put("time", 1L);
        row.put("type", AppClosedEvent.class.getName());
        row.put("uuid", "truncated");
        // The row goes into the event table of the habit_coach database directly, bypassing
        // logEvent; the count of 1 assumes the repository reads that same table.
        app.openOrCreateDatabase("habit_coach", 0, null).insert("event", null, row);
        assertEquals(1, events.getAllEvents().size());
    }
}
