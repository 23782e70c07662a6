/*
 * On each resume, decides whether a signed-in user's content must be restored. If restore is
 * already marked done, or the user was just signed up, it moves to the next screen after one
 * second. Otherwise it shows the restore box and, a second later, starts a
 * ContentRestoreServiceThread with this activity as its OnContentRestoreListener. The callbacks
 * then switch which child of the root view is visible, and success or not-possible leads on. All
 * delayed and posted work goes through mainThreadHandler, which is created in onCreate, so nothing
 * may be scheduled before that.
 */
package com.jalnelin.android.activity.content;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.firebase.ContentRestoreServiceThread;
import com.jalnelin.android.service.firebase.OnContentRestoreListener;

import java.lang.ref.WeakReference;

public class ContentRestoreActivity extends AbstractJalneLinActivity implements OnContentRestoreListener {

    private ViewGroup rootView;

    /**
     * Created with the no-argument constructor on the main thread in onCreate, so it is bound to
     * the main looper and its posts run on the UI thread.
     */
    private Handler mainThreadHandler;
    private boolean isWaitingForContentRestore;

    private void runCommandOnMainUIDelayed(Runnable command) {
        // TODO: look at all those delay time int literals and assign them meaningful names
        runCommandOnMainUIDelayed(command, 1000);
    }

    private void runCommandOnMainUIDelayed(Runnable command, int delayMillis) {
        mainThreadHandler.postDelayed(command, delayMillis);
    }

    /**
     * Animates the target in, then sets every other direct child of rootView to GONE. Only direct
     * children are hidden, and they are matched by id, so the target should be a direct child for
     * the rest to hide cleanly.
     */
    private void showView(int viewId) {
        View view = findViewById(viewId);
        showView(view, R.anim.fade_slide_in_from_right);

        // Hide all of the other views.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i).getId() != viewId) {
                rootView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private void tryToRestoreAppState() {
        showView(R.id.cSettingsRestoreBox);
        // Set before the thread starts so that contentRestoreSuccess accepts the result of this
        // attempt.
        isWaitingForContentRestore = true;
        runCommandOnMainUIDelayed(tryToRestoreContentCommand);
    }

    /**
     * Restarts the whole attempt: it shows the restore box again and starts a new thread after one
     * second.
     */
    public void tryDownloadAgain(View view) {
        tryToRestoreAppState();
    }

    @Override
    public void contentRestoreCancelled() {
        if (isVisible()) {
            // Posted to the main thread because the restore thread receives this activity as its
            // listener and the callback changes views.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showView(R.id.contentRestoreCancelled);
                }
            });
        }
    }

    @Override
    public void contentRestoreNotPossible() {
        if (isVisible()) {
            // Waits 1500 ms before moving on. Nothing is shown in between, and nothing happens if
            // the screen is not visible.
            runCommandOnMainUIDelayed(nextActivityCommand, 1500);
        }
    }

    @Override
    public void contentRestoreSuccess() {
        // The flag is cleared first, so a repeated success callback is ignored. refreshUser runs
        // even when the screen is not visible, but the screen change only happens when it is.
        if (isWaitingForContentRestore) {
            isWaitingForContentRestore = false;
            refreshUser();
            if (isVisible()) {
                showView(R.id.cRestoreContentSuccess);
                runCommandOnMainUIDelayed(nextActivityCommand);
            }
        }
    }

    @Override
    public void noInternet() {
        if (isVisible()) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showView(R.id.noInternetPanel);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        rootView = findViewById(R.id.cRootView);
        mainThreadHandler = new Handler();

        AmplitudeWrapper.logVisitedPage("ContentRestore");
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        // Three cases. Restore already done: move on. An existing user signing in: restore. A user
        // who just signed up: mark restore done and move on.
        if (userRepository.isContentRestoreDone()) {
            // Nothing to do here.
            runCommandOnMainUIDelayed(nextActivityCommand);
        } else if (!getSignedInUser().wasUserSignedUp()) {
            tryToRestoreAppState();
        } else {
            // The user was just now signed up, there is nothing to restore here.
            userRepository.markContentRestoreIsDone();
            runCommandOnMainUIDelayed(nextActivityCommand);
        }
    }

    /**
     * Field initialisers run during construction, before onCreate. This is fine because the
     * Runnable only touches the activity when it runs.
     */
    private Runnable nextActivityCommand = new Runnable() {
        @Override
        public void run() {
            startActivity(getNextIntent(false));
            ContentRestoreActivity.this.finish();
        }
    };

    private Runnable tryToRestoreContentCommand = new Runnable() {
        @Override
        public void run() {
            EventLogger eventLogger = getEventLogger();
            Context context = getApplicationContext();
            // The thread gets the application context through a weak reference rather than the
            // activity.
            WeakReference<Context> contextWeakReference = new WeakReference<>(context);
            OnContentRestoreListener contentRestoreListener = ContentRestoreActivity.this;

            ContentRestoreServiceThread contentRestoreServiceThread =
                    new ContentRestoreServiceThread(eventLogger, contentRestoreListener, contextWeakReference);
            contentRestoreServiceThread.start();
        }
    };
}
