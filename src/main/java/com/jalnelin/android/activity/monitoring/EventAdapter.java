/*
 * Lists events in a ListView using the platform's two-line row layout, working from a list copy of
 * the given set.
 */
package com.jalnelin.android.activity.monitoring;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelin.android.model.event.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One row per stored event: its name and description, then its time and body.
 */
public class EventAdapter extends BaseAdapter {

    private final List<Event> events;

    public EventAdapter(Set<Event> events) {
        // The set's iteration order fixes the row order, and the copy is made once, so later
        // changes to the set do not reach this adapter.
        this.events = new ArrayList<>(events);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Event getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled row is reused as is; both of its text views are rewritten below, so
            // nothing from its previous event stays.
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Event event = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(event.getShortName() + ": " + event.getDescription());
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                DateFormat.format("yyyy-MM-dd HH:mm:ss", event.getTimestamp()) + " " + event.getBody());
        return view;
    }
}
