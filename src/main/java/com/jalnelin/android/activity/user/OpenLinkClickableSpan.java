/*
 * A text span that, when tapped, opens its stored link with whatever app handles ACTION_VIEW for
 * that URI. The activity is held weakly, so the span does not keep a finished activity in memory.
 */
package com.jalnelin.android.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class OpenLinkClickableSpan extends ClickableSpan {

    private String link;
    /**
     * Weak reference; get() returns null once the activity has been collected.
     */
    private WeakReference<AppCompatActivity> activity;

    public OpenLinkClickableSpan(String link, AppCompatActivity activity) {
        this.link = link;
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View widget) {
        Uri webPage = Uri.parse(link);
        Intent openLink = new Intent(Intent.ACTION_VIEW, webPage);

        // Does nothing if the activity is gone or if no installed app resolves the intent; this
        // avoids starting an activity nobody can handle.
        if (activity.get() != null && openLink.resolveActivity(activity.get().getPackageManager()) != null) {
            activity.get().startActivity(openLink);
        }
    }
}
