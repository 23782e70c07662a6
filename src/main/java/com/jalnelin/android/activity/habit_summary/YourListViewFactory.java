/*
 * Inflates the habit-list layout as a standalone view for a given context. Both methods inflate
 * the same layout with a null root, so the layout's own root layout parameters are not applied.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelin.android.R;

public class YourListViewFactory {

    static View createActionList(Context context) {
        // The inflater comes from the context's system service, so the view uses that context's
        // theme and resources.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.fragment_habits_list, null);
    }

    static View createPrincipleList(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.fragment_habits_list, null);
    }
}
