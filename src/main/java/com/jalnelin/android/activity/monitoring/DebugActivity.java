/*
 * Lists every stored event: it reads the full event set from the repository, logs its size and
 * binds it to the list view through EventAdapter.
 */
package com.jalnelin.android.activity.monitoring;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.Set;

public class DebugActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // The whole set is loaded synchronously in onCreate, on the main thread.
        Set events = RepositoryFactory.getEventRepository(getApplicationContext()).getAllEvents();

        EventLogger.debugInfoLog("DebugActivity::Events size = " + events.size());

        ListView listView = findViewById(R.id.debugContentDownloadList);

        listView.setAdapter(new EventAdapter(events));
    }
}
