/*
 * Restores a signed-in user's saved app state from the Firebase Realtime Database into local
 * repositories. run() checks that the Context is alive, that the network is reachable and that a
 * user is signed in, then requests that user's node once, with this object as listener.
 * onDataChange maps the snapshot to FirebaseUserDTO and converts its second-based times to
 * milliseconds. It saves settings, account, profile, custom habits and the signed-in user's state,
 * guarded by a repository flag so the restore happens only once. Each outcome (success, not
 * possible, no internet, cancelled) is reported to the weakly held OnContentRestoreListener.
 */
package com.jalnelin.android.service.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnelin.android.infra.network.NetworkUtils;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.SignedInUser;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.repository.UserSettingsRepository;
import com.jalnelin.android.user.UserDetails;
import com.jalnelin.android.user.UserFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContentRestoreServiceThread extends Thread implements ValueEventListener {
    private EventLogger eventLogger;
    /**
     * The listener and the Context are both held weakly. Each use re-reads them and skips the call
     * if the referent has been collected.
     */
    private WeakReference<OnContentRestoreListener> onContentRestoreListener;
    private WeakReference<Context> contextReference;

    public ContentRestoreServiceThread(@NonNull EventLogger eventLogger,
                                       @NonNull OnContentRestoreListener onRestoreListener,
                                       @NonNull WeakReference<Context> contextReference) {
        this.eventLogger = eventLogger;
        this.onContentRestoreListener = new WeakReference<>(onRestoreListener);
        this.contextReference = contextReference;
    }

    /**
     * Returns the newest vote time in milliseconds: the largest remote timestamp times 1000, or 0
     * for a null or empty history. For example, votes at 100 and 250 give 250000.
     */
    private long getLastVoteTime(List<UserHabitVoteDTO> voteHistory) {
        long result = 0;
        if(voteHistory != null) {
            for (UserHabitVoteDTO userHabitVoteDTO : voteHistory) {
                if(userHabitVoteDTO.getTimestamp() > result) {
                    result = userHabitVoteDTO.getTimestamp();
                }
            }
        }

            return result*1000;

    }

    private DatabaseReference getRemoteDatabase() {
        // Each user's state is stored under the "user_app_state" node, keyed by Firebase uid.
        return FirebaseDatabase.getInstance().getReference("user_app_state");
    }

    /**
     * Null when no user is signed in, which restore() reports as restore not possible.
     */
    private String getUserId() {
        return FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null ?
                FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
    }

    private void readUserStateFromFirebase(final String userId) {
        // With a single-value listener, Firebase delivers one onDataChange or onCancelled to this
        // object and then detaches it.
        getRemoteDatabase().child(userId).addListenerForSingleValueEvent(this);
    }

    /**
     * The checks run in order: Context alive, network access, signed-in user. If the Context was
     * collected, only the start log happens and the listener is not told.
     */
    private void restore() {
        eventLogger.logContentRestoreStarted();
        String userId = getUserId();
        if(contextReference.get() != null) {
            if (!NetworkUtils.hasInternetAccess(contextReference.get())) {
                eventLogger.logNoInternet();
                if (onContentRestoreListener.get() != null) {
                    onContentRestoreListener.get().noInternet();
                }
            } else {
                if (userId != null) {
                    // The read is asynchronous, so its outcome arrives later in onDataChange or
                    // onCancelled.
                    readUserStateFromFirebase(userId);
                } else {
                    eventLogger.logUserIdIsNull();
                    if (onContentRestoreListener.get() != null) {
                        onContentRestoreListener.get().contentRestoreNotPossible();
                    }
                }
            }
        }
    }

    /**
     * Writes remote state locally in a fixed order: settings, account, profile name, custom
     * habits, then the signed-in user's habits, votes, completed habits, daily activity and
     * categories. Remote times are in seconds and are multiplied by 1000 throughout.
     */
    private void restoreContent(FirebaseUserDTO firebaseUserDTO, Context context) {
        final UserRepository userRepository = RepositoryFactory.getUserRepository(context);
        final HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(context);

        final SignedInUser signedInUser = UserFactory.createUser(context);

        // A missing settings object counts as daily tips enabled. The other two settings values
        // are fixed at 8 and 0.
        boolean isDailyTipEnabled = firebaseUserDTO.getUserSettings() == null
                || firebaseUserDTO.getUserSettings().isDailyTipNotificationEnabled();

        final UserSettingsRepository userSettingsRepository = RepositoryFactory.getUserSettingsRepository(context);
        userSettingsRepository.saveUserSettings(new UserSettings(isDailyTipEnabled, 8, 0));

        // Seconds become milliseconds, and a 0 expiration stays 0.
        final long premiumExpirationDate = firebaseUserDTO.getPremiumExpirationDate()*1000;
        final long trialExpirationDate = firebaseUserDTO.getTrialExpirationDate()*1000;

        userRepository.saveUserAccount(new UserAccount(premiumExpirationDate, trialExpirationDate));

        restoreProfile(firebaseUserDTO, context);

        // Custom habits and their votes go straight to the repositories and are not passed to
        // restoreState.
        restoreCustomHabits(firebaseUserDTO, habitsRepository, userRepository);

        signedInUser.restoreState(
                toUserHabits(firebaseUserDTO.getUserHabits()),
                firebaseUserDTO.getLastDailyTipTime() * 1000,
                firebaseUserDTO.getLastDailyTipId(),
                toUserHabitVotes(firebaseUserDTO),
                toCompletedHabits(firebaseUserDTO.getCompletedHabits()),
                toDailyUserActivity(firebaseUserDTO.getDailyActivityTimestamps()),
                firebaseUserDTO.getChosenCategories());
    }

    /**
     * Recreates each user-made habit through HabitFactory. Its votes and its user habit are tied
     * to the id of the returned Habit, not to any remote id. All three sets are saved once after
     * the loop, and only when the remote list exists.
     */
    private void restoreCustomHabits(FirebaseUserDTO firebaseUserDTO, HabitsRepository habitsRepository, UserRepository userRepository) {
        final Set<Habit> customHabits = new HashSet<>();
        final Set<UserHabit> customUserHabits = new HashSet<>();
        final Set<UserHabitVote> customUserHabitVotes = new HashSet<>();

        if(firebaseUserDTO.getCustomHabits() != null) {
            for (CustomUserHabitDTO customUserHabitDTO : firebaseUserDTO.getCustomHabits()) {
                Habit customHabit = HabitFactory.createCustomHabit(customUserHabitDTO.getTitle(),
                        customUserHabitDTO.getDescription(),
                        customUserHabitDTO.getHabitType(),
                        customUserHabitDTO.getCreateTime() * 1000);
                customHabits.add(customHabit);

                long lastHabitVoteTimestamp = 0;

                if (customUserHabitDTO.getVoteHistory() != null) {
                    for (UserHabitVoteDTO userHabitVoteDTO : customUserHabitDTO.getVoteHistory()) {
                        // VOTE.valueOf throws IllegalArgumentException for a string that is not a
                        // VOTE constant, and the exception propagates out of this method.
                        UserHabitVote userHabitVote = new UserHabitVote(
                                customHabit.getId(),
                                UserHabitVote.VOTE.valueOf(userHabitVoteDTO.getVote()),
                                userHabitVoteDTO.getTimestamp() * 1000);
                        customUserHabitVotes.add(userHabitVote);
                        // Tracks the newest vote in milliseconds, staying 0 when the habit has no
                        // votes.
                        lastHabitVoteTimestamp = Math.max(lastHabitVoteTimestamp, userHabitVote.getTimestamp());
                    }
                }

                UserHabit userHabit = HabitFactory.createUserHabit(customHabit.getId(),
                        customUserHabitDTO.getCreateTime() * 1000,
                        customUserHabitDTO.getProgress(),
                        lastHabitVoteTimestamp,
                        customUserHabitDTO.getTotalToRepeat(),
                        customUserHabitDTO.getUserNote(),
                        customUserHabitDTO.getPushNotificationTime());

                customUserHabits.add(userHabit);
            }

            habitsRepository.saveHabits(customHabits);
            userRepository.addUserHabits(customUserHabits);
            userRepository.addUserVotesForHabits(customUserHabitVotes);
        }
    }

    /**
     * Only a non-empty remote name is applied, as the first name. A missing profile or blank name
     * leaves local details unchanged.
     */
    private void restoreProfile(FirebaseUserDTO firebaseUserDTO, Context context) {
        if(firebaseUserDTO.getProfile()!=null) {
            String name = firebaseUserDTO.getProfile().getName();
            if(!Strings.isNullOrEmpty(name) ) {
                UserDetails userDetails = UserFactory.createUserDetails(context);
                userDetails.updateFirstName(context, name);
            }
        }


    }

    private Set<CompletedHabit> toCompletedHabits(List<CompletedHabitDTO> completedHabits) {
        // LinkedHashSet keeps the completed habits in remote list order.
        final  Set<CompletedHabit> result = new LinkedHashSet<>();
        if(completedHabits != null) {
            for (CompletedHabitDTO completedHabitDTO : completedHabits) {
                result.add(HabitFactory.createCompletedHabit(completedHabitDTO.getHabitId(),
                        completedHabitDTO.getTimestamp() * 1000));
            }
        }
        return result;
    }

    private List<Long> toDailyUserActivity(List<Long> dailyUserActivityTimestamp) {
        // A null list becomes an empty list, and each entry goes from seconds to milliseconds, so
        // 1500 becomes 1500000.
        if(dailyUserActivityTimestamp == null) {
            return new ArrayList<>();
        }
        final List<Long> result = new ArrayList<>(dailyUserActivityTimestamp.size());
        for(Long seconds : dailyUserActivityTimestamp) {
            result.add(seconds * 1000);
        }
        return result;
    }

    /**
     * Flattens the vote histories of all regular user habits into one ordered set, tagging each
     * vote with its habit id. The same valueOf rule applies to unknown vote strings.
     */
    private Set<UserHabitVote> toUserHabitVotes(FirebaseUserDTO firebaseUserDTO) {
        final Set<UserHabitVote> result = new LinkedHashSet<>();
        if(firebaseUserDTO.getUserHabits() != null) {
            for (UserHabitDTO userHabitDTO : firebaseUserDTO.getUserHabits()) {
                if (userHabitDTO.getVoteHistory() != null) {
                    for (UserHabitVoteDTO userHabitVoteDTO : userHabitDTO.getVoteHistory()) {
                        result.add(new UserHabitVote(userHabitDTO.getHabitId(),
                                UserHabitVote.VOTE.valueOf(userHabitVoteDTO.getVote()),
                                1000*userHabitVoteDTO.getTimestamp()));
                    }
                }
            }
        }
        return result;
    }

    private List<UserHabit> toUserHabits(List<UserHabitDTO> userHabitDTOList) {
        List<UserHabit> result = new ArrayList<>();
        if(userHabitDTOList!=null) {
            for (UserHabitDTO userHabitDTO : userHabitDTOList) {
                long lastHabitVoteTimestamp = getLastVoteTime(userHabitDTO.getVoteHistory());

                // older entries store the create time in seconds
                long createTimestamp = userHabitDTO.getCreateTime();
                // Values below 10^12 are treated as seconds, so 1,500,000,000 becomes
                // 1,500,000,000,000. A value already in milliseconds passes through unchanged.
                if(createTimestamp < 1000000000000L)
                    createTimestamp *= 1000;

                result.add(HabitFactory.createUserHabit(userHabitDTO.getHabitId(),
                        createTimestamp,
                        userHabitDTO.getProgress(),
                        lastHabitVoteTimestamp,
                        userHabitDTO.getTotalToRepeat(),
                        userHabitDTO.getUserNote(),
                        userHabitDTO.getPushNotificationTime()));
            }
        }
        return result;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        eventLogger.logContentRestoreCancelled(databaseError.toString());
        EventLogger.logError(databaseError.toException());
        if(onContentRestoreListener.get() != null) {
            onContentRestoreListener.get().contentRestoreCancelled();
        }
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (contextReference.get() != null) {
            Context context = contextReference.get();
            // getValue maps the snapshot onto FirebaseUserDTO and returns null when the user's
            // node holds no data.
            final FirebaseUserDTO firebaseUserDTO = dataSnapshot.getValue(FirebaseUserDTO.class);

            final UserRepository userRepository = RepositoryFactory.getUserRepository(context);

            synchronized (this) {
                // The done flag is set before any restore work, so a later delivery or another
                // instance sees it set and does nothing. synchronized(this) serialises only
                // callbacks on this same object.
                if (!userRepository.isContentRestoreDone()) {
                    userRepository.markContentRestoreIsDone();

                    if (firebaseUserDTO != null) {
                        eventLogger.logContentFoundInFirebase();
                        restoreContent(firebaseUserDTO, context);
                        if (onContentRestoreListener.get() != null) {
                            onContentRestoreListener.get().contentRestoreSuccess();
                        }
                    } else {
                        // With no remote state, local defaults are written: daily tips on with
                        // fixed values 8 and 0, and an account with both expirations at 0.
                        eventLogger.logContentNotFoundInFirebase();
                        final UserSettingsRepository userSettingsRepository = RepositoryFactory.getUserSettingsRepository(context);
                        userSettingsRepository.saveUserSettings(new UserSettings(true, 8, 0));
                        userRepository.saveUserAccount(new UserAccount(0, 0));

                        if (onContentRestoreListener.get() != null) {
                            onContentRestoreListener.get().contentRestoreNotPossible();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        super.run();
        restore();
    }
}
