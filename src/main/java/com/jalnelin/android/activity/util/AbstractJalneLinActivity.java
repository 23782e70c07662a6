package com.jalnelin.android.activity.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.UserHabitUtils;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.SignedInUser;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.model.user.activity.UserActivityFactory;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.content.OnDownloadListener;
import com.jalnelin.android.service.firebase.CompletionListener;
import com.jalnelin.android.service.firebase.FirebaseService;
import com.jalnelin.android.service.firebase.OnRemoteValueChange;
import com.jalnelin.android.service.firebase.RemoteChangeListener;
import com.jalnelin.android.user.UserFactory;

import java.util.ArrayList;

/**
 * Base of the app's screens: event logger, device uuid, signed-in user, the onboarding router and
 * the listeners on the user's remote state.
 */
public abstract class AbstractJalneLinActivity extends AppCompatActivity implements OnRemoteValueChange {

    /**
     * Null until onCreate has run.
     */
    protected EventLogger eventLogger;
    protected String uuid;

    private SignedInUser signedInUser;
    private RemoteChangeListener remoteChangeListener;
    private boolean visible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventLogger = EventFactory.createEventLogger(getApplicationContext());
        uuid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
        signedInUser = UserFactory.createUser(getApplicationContext());
        remoteChangeListener = new RemoteChangeListener(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The next onboarding step (or the main screen) for the repositories' current state.
     */
    public Intent getNextIntent(boolean needsBookSelection) {
        Context context = getApplicationContext();
        return UserActivityFactory.createUserActivity(RepositoryFactory.getUserRepository(context),
                RepositoryFactory.getJalneLinRepository(context),
                RepositoryFactory.getRestOfApiRepository(context), needsBookSelection)
                .getNextIntent(this);
    }

    public SignedInUser getSignedInUser() {
        return signedInUser;
    }

    /**
     * Reloads the user from its store after another component changed it.
     */
    public void refreshUser() {
        signedInUser = UserFactory.createUser(getApplicationContext());
    }

    public void fetchNewBooks(@Nullable OnDownloadListener onDownloadListener) {
        JalneLinScheduler.getInstance().scheduleDownloadBooksAndHabits(getApplicationContext(), false, onDownloadListener);
    }

    public void verifySubscriptionIsActive() {
        JalneLinScheduler.getInstance().verifySubscriptionIsActive(getApplicationContext());
    }

    /**
     * Uploads the whole user state. premiumChanged marks the premium expiration as not yet synced,
     * so a stale remote value does not overwrite it before the upload lands.
     */
    public void sendUserAppStateToFirebase(boolean premiumChanged) {
        if (premiumChanged) {
            RepositoryFactory.getFirebaseRepository(getApplicationContext()).setIsPremiumExporationSynced(false);
        }
        startService(new Intent(getApplicationContext(), FirebaseService.class));
    }

    /**
     * Light status bar icons, for the screens with a dark status bar.
     */
    public void setLightSystemBarText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return visible;
    }

    protected void showView(View view, int animationId) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(this, animationId));
    }

    public void registerFirebaseListener() {
        remoteChangeListener.registerPremiumExpirationTimeListener(false, null);
        remoteChangeListener.registerRefreshingHabitListener();
    }

    public void unregisterFirebaseListener() {
        remoteChangeListener.unregister();
    }

    /**
     * One read of the remote premium expiration; completionListener runs after it while this
     * screen is visible.
     */
    public void downloadPremiumTimeFromFirebase(CompletionListener completionListener) {
        remoteChangeListener.registerPremiumExpirationTimeListener(true, completionListener);
    }

    /**
     * Whether the uploaded logs carry the user info (read by EventsSenderRunnable).
     */
    public void setExtendedLogs(boolean extendedLogs) {
        getApplicationContext().getSharedPreferences("user_auth_data", Context.MODE_PRIVATE)
                .edit().putBoolean("EXTENDED_LOGS", extendedLogs).apply();
    }

    /**
     * Kept local while a local change is not yet uploaded.
     */
    @Override
    public void onPremiumExpirationChange(Long value) {
        if (RepositoryFactory.getFirebaseRepository(getApplicationContext()).isPremiumExpirationSynced()) {
            UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
            UserAccount userAccount = userRepository.loadUserAccount();
            userRepository.saveUserAccount(new UserAccount(value, userAccount.getTrialExpirationDate()));
        }
    }

    @Override
    public void onUserDataChange(ArrayList value) {
        UserHabitUtils.insertOrDeleteUserHabbitsFromArrayList(value,
                RepositoryFactory.getUserRepository(getApplicationContext()), getApplicationContext());
    }
}
