/*
 * Base for onboarding screens that play a YouTube video. It gives them an event logger and a way
 * to ask the onboarding flow which screen comes next. getNextIntent builds a new UserActivity from
 * the user, app and API repositories on each call and lets it choose the intent.
 */
package com.jalnelin.android.activity.onboarding_process;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.user.activity.UserActivity;
import com.jalnelin.android.model.user.activity.UserActivityFactory;
import com.jalnelin.android.repository.RepositoryFactory;

public class AbstractJalneLinVideoActivity extends YouTubeBaseActivity {

    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before logging anything.
     */
    protected EventLogger eventLogger;

    protected UserActivity createUserActivity() {
        return UserActivityFactory.createUserActivity(RepositoryFactory.getUserRepository(getApplicationContext()),
                RepositoryFactory.getJalneLinRepository(getApplicationContext()),
                RepositoryFactory.getRestOfApiRepository(getApplicationContext()), false);
    }

    protected Intent getNextIntent() {
        UserActivity userActivity = createUserActivity();
        return userActivity.getNextIntent(AbstractJalneLinVideoActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventLogger = EventFactory.createEventLogger(getApplicationContext());
    }

}
