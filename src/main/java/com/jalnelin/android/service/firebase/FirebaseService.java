/*
 * Uploads a full snapshot of the signed-in user's local state to the Firebase Realtime Database
 * under user_app_state/<uid>. onHandleIntent checks connectivity and sign-in, then uploadUserState
 * reads evaluation results and then evaluation answers asynchronously, flattening each into
 * string-keyed maps. Once both are in hand, sendUserStateToFirebase runs a transaction whose
 * handler calls createUserSnapshot. That method loads habits, votes, settings and account data
 * from the repositories and converts them to DTOs with times in seconds. After a completion
 * without a database error, the handler marks premium expiration as synced in FirebaseRepository.
 */
package com.jalnelin.android.service.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.jalnelin.android.infra.network.NetworkUtils;
import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitsWrapper;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.SignedInUser;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.user.UserFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseService extends IntentService {

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public FirebaseService() {
        super("FirebaseService");
    }

    /**
     * Builds the object written to the database. It is called from inside the transaction, so the
     * repository reads happen when Firebase runs the handler, not when the service started. Every
     * millisecond value is integer-divided by 1000, so 1,234,567 ms becomes 1,234 s and the
     * remainder is dropped. Habits are split by isCustomHabit: standard ones go to userHabits with
     * evaluation data attached, and custom ones go to customHabits with their title, how-to text
     * and type.
     */
    private FirebaseUserDTO createUserSnapshot(HashMap<Long, HashMap<String, Object>> evaluationResultsHashMap, List<Map<Long, HashMap<String, Object>>> evaluationAnswersHashMap) {
        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        UserHabitsWrapper userHabitsWrapper = HabitFactory.loadAllInProgressUserHabits(
                userRepository,
                RepositoryFactory.getHabitsRepository(getApplicationContext()));

        UserSettings settings = RepositoryFactory.getUserSettingsRepository(getApplicationContext()).loadUserSettings();
        UserAccount userAccount = userRepository.loadUserAccount();
        Set<UserHabitVote> votes = userRepository.getAllUserHabitVotes();
        Set<CompletedHabit> completedHabists = userRepository.getAllCompletedHabits();
        // Always exactly two entries, start time then last activity time, so the uploaded
        // dailyActivityTimestamps list always has length two.
        List<Long> dailyActivityTimestamps = Lists.newArrayList(userRepository.getStartTime(), userRepository.getLastActivityTime());
        String name = UserFactory.createUserDetails(getApplicationContext()).getFirstName();
        SignedInUser signedInUser = userRepository.loadUser();
        // Votes are grouped once by habit id, and the same map feeds both the standard and the
        // custom habit conversion.
        Map<Long, Collection<UserHabitVoteDTO>> groupedVotes = groupUserHabitVotes(votes);
        List<String> chosenCategories = new ArrayList<>(userRepository.getChosenCategories());
        return new FirebaseUserDTO(
                getNotCustomUserHabits(userHabitsWrapper, groupedVotes, evaluationResultsHashMap, evaluationAnswersHashMap),
                toCompletedHabitsDTO(completedHabists),
                new UserSettingsDTO(settings.isDailyTipPushEnabled()),
                signedInUser.getLastDailyTipTime() / 1000,
                signedInUser.getLastDailyTipId(),
                userAccount.getPremiumExpirationDate() / 1000,
                userAccount.getTrialExpirationDate() / 1000,
                toDailyActivityTimestamp(dailyActivityTimestamps),
                new ProfileDTO(name),
                toCustomHabits(userHabitsWrapper, groupedVotes),
                chosenCategories);
    }

    /**
     * Chains two reads: answers are requested only after results arrive, and the upload starts
     * only after both, so the transaction always receives both maps. defaultIfEmpty makes an empty
     * source still emit an empty list, so a user with no evaluations is still uploaded. Both
     * callbacks run on the main thread.
     */
    private void uploadUserState() {
        FirebaseRepository firebaseRepository = RepositoryFactory.getFirebaseRepository(getApplicationContext());

        EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(getApplicationContext()))
                .getEvaluationResultDao().getAllForHabits()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .defaultIfEmpty(new ArrayList<>())
                .subscribe(new Consumer<List<EvaluationResult>>() {
                    @Override
                    public void accept(List<EvaluationResult> evaluationResults) throws Exception {
                        // Keyed by the result's userHabit id. If two results share an id, the
                        // later one in list order overwrites the earlier, so each habit carries at
                        // most one result. Timestamps go from Date milliseconds to seconds.
                        final HashMap<Long, HashMap<String, Object>> evaluationResultsHashMap = new HashMap<>();
                        for (final EvaluationResult evaluationResult : evaluationResults) {
                            evaluationResultsHashMap.put(evaluationResult.userHabit, new HashMap<String, Object>() {{
                                put("progress", evaluationResult.progress);
                                put("timestamp", evaluationResult.date.getTime() / 1000);
                            }});
                        }

                        EvaluationFactory.getEvaluationAnswers(RepositoryFactory.getEvaluationAnswerDao(getApplicationContext()))
                                .getEvaluationAnswerDao().getAllEvaluationAnswer()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .defaultIfEmpty(new ArrayList<>())
                                .subscribe(new Consumer<List<EvaluationAnswer>>() {

                                    @Override
                                    public void accept(List<EvaluationAnswer> evaluationAnswers) throws Exception {
                                        // Unlike results, answers are kept as a list of
                                        // single-entry maps, so several answers for the same habit
                                        // all survive; for example, two answers for habit 5 give
                                        // [{5:{...}}, {5:{...}}].
                                        List<Map<Long, HashMap<String, Object>>> evaluationAnswersHashMap = new ArrayList<>();

                                        for (final EvaluationAnswer evaluationAnswer : evaluationAnswers) {
                                            evaluationAnswersHashMap.add(new HashMap<Long, HashMap<String, Object>>() {{
                                                this.put(evaluationAnswer.userHabit, new HashMap<String, Object>() {{
                                                    put("answer", evaluationAnswer.answer);
                                                    put("questionId", evaluationAnswer.questionId);
                                                    put("timestamp", evaluationAnswer.date.getTime() / 1000);
                                                }});
                                            }});
                                        }
                                        // Sign-in is checked again here because the reads are
                                        // asynchronous and the user may have signed out since
                                        // onHandleIntent. With no user, nothing is sent.
                                        String firebaseUserId = getFirebaseUserId();
                                        if (firebaseUserId != null) {
                                            sendUserStateToFirebase(firebaseUserId, firebaseRepository, evaluationResultsHashMap, evaluationAnswersHashMap);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Emits only non-custom habits whose UserHabit record exists; a habit without one is skipped.
     * Each emitted DTO gets its votes, every matching answer and at most one evaluation result.
     */
    @NonNull
    private List<UserHabitDTO> getNotCustomUserHabits(UserHabitsWrapper userHabitsWrapper, Map<Long, Collection<UserHabitVoteDTO>> votes, final HashMap<Long, HashMap<String, Object>> evaluationResultsHashMap, List<Map<Long, HashMap<String, Object>>> evaluationAnswersHashMap) {
        List<UserHabitDTO> list = new ArrayList<>(userHabitsWrapper.count());
        for (final Habit habit : userHabitsWrapper.getHabits()) {
            if (!habit.isCustomHabit()) {
                UserHabit userHabit = userHabitsWrapper.getUserHabitById(habit.getId());
                if (userHabit != null) {
                    final UserHabitDTO userHabitDTO = new UserHabitDTO(
                            userHabit.getHabitId(),
                            userHabit.getCreateTime() / 1000,
                            userHabit.getTotalToRepeat(),
                            userHabit.getUserNote(),
                            userHabit.getPushNotificationTime()
                    );
                    // Habits with no votes keep a null voteHistory, which getProgress treats as
                    // zero progress.
                    if (votes.containsKey(userHabit.getHabitId())) {
                        userHabitDTO.addVotes(votes.get(userHabit.getHabitId()));
                    }
                    // Scans every answer map for each habit, so the cost grows with habits times
                    // answers. A habit with no answers gets an empty list rather than null.
                    List<HashMap<String, Object>> answers = new ArrayList<>();
                    for (Map<Long, HashMap<String, Object>> answerMap : evaluationAnswersHashMap) {
                        for (Map.Entry<Long, HashMap<String, Object>> entry : answerMap.entrySet()) {
                            if (entry.getKey().longValue() == userHabit.getHabitId()) {
                                answers.add(entry.getValue());
                            }
                        }
                    }
                    userHabitDTO.setEvaluationAnswers(answers);
                    // The result, if any, is wrapped in a one-element list; otherwise the empty
                    // list set by the DTO constructor stays.
                    if (evaluationResultsHashMap.containsKey(userHabitDTO.getHabitId())) {
                        userHabitDTO.setEvaluationResults(new ArrayList<HashMap<String, Object>>() {{
                            add(evaluationResultsHashMap.get(userHabitDTO.getHabitId()));
                        }});
                    }
                    list.add(userHabitDTO);
                }
            }
        }
        return list;
    }

    /**
     * The same root node is used by RemoteChangeListener, which watches children of the per-user
     * path written here.
     */
    private DatabaseReference getRemoteDatabase() {
        return FirebaseDatabase.getInstance().getReference("user_app_state");
    }

    @Nullable
    private String getFirebaseUserId() {
        // Returns the current Firebase user's uid, or null when nobody is signed in; callers treat
        // null as a reason to skip the upload.
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        if (mFirebaseAuth != null && mFirebaseAuth.getCurrentUser() != null) {
            return mFirebaseAuth.getCurrentUser().getUid();
        }
        return null;
    }

    @NonNull
    private Map<Long, Collection<UserHabitVoteDTO>> groupUserHabitVotes(
            @NonNull Collection<UserHabitVote> allUserHabitVotes) {
        // Groups vote DTOs by habit id, with timestamps in seconds; for example, votes for habit 7
        // at 5000 ms and 9000 ms plus one for habit 9 give {7: [(v, 5), (v, 9)], 9: [...]}. Order
        // within a group follows the set's iteration order.
        Map<Long, Collection<UserHabitVoteDTO>> result = new HashMap<>();
        for (UserHabitVote userHabitVote : allUserHabitVotes) {
            if (!result.containsKey(userHabitVote.getHabitId())) {
                result.put(userHabitVote.getHabitId(), new ArrayList<UserHabitVoteDTO>());
            }
            result.get(userHabitVote.getHabitId())
                    .add(new UserHabitVoteDTO(userHabitVote.getVote(), userHabitVote.getTimestamp() / 1000));
        }
        return result;
    }

    private void sendUserStateToFirebase(String uid, FirebaseRepository firebaseRepository, final HashMap<Long, HashMap<String, Object>> evaluationResultsHashMap, List<Map<Long, HashMap<String, Object>>> evaluationAnswersHashMap) {
        // The transaction replaces the whole node at user_app_state/<uid>. Passing false as the
        // second argument stops Firebase from raising local events for intermediate transaction
        // states.
        getRemoteDatabase()
                .child(uid)
                .runTransaction(new TransactionHandler(firebaseRepository, evaluationResultsHashMap, evaluationAnswersHashMap), false);

    }

    private List<CompletedHabitDTO> toCompletedHabitsDTO(Collection<CompletedHabit> completedHabits) {
        // Each completed habit becomes its id plus a timestamp in seconds, in the collection's
        // iteration order.
        List<CompletedHabitDTO> result = new ArrayList<>(completedHabits.size());
        for (CompletedHabit completedHabit : completedHabits) {
            result.add(new CompletedHabitDTO(completedHabit.getHabitId(), completedHabit.getTimestamp() / 1000));
        }
        return result;
    }

    @NonNull
    private List<CustomUserHabitDTO> toCustomHabits(UserHabitsWrapper userHabitsWrapper, Map<Long, Collection<UserHabitVoteDTO>> votes) {
        List<CustomUserHabitDTO> list = new ArrayList<>(userHabitsWrapper.count());
        for (Habit habit : userHabitsWrapper.getHabits()) {
            if (habit.isCustomHabit()) {
                UserHabit userHabit = userHabitsWrapper.getUserHabitById(habit.getId());
                if (userHabit != null) {
                    CustomUserHabitDTO userHabitDTO = new CustomUserHabitDTO(
                            userHabit.getCreateTime() / 1000,
                            userHabit.getTotalToRepeat(),
                            habit.getTitle(),
                            habit.getHowTo(),
                            habit.getType().name(),
                            userHabit.getUserNote(),
                            userHabit.getPushNotificationTime()
                    );
                    if (votes.containsKey(userHabit.getHabitId())) {
                        userHabitDTO.addVotes(votes.get(userHabit.getHabitId()));
                    }
                    list.add(userHabitDTO);
                }
            }
        }
        return list;
    }

    private List<Long> toDailyActivityTimestamp(@NonNull List<Long> dailyActivityTimestamps) {
        // Converts milliseconds to seconds element by element; with the two-entry input from
        // createUserSnapshot, [5000, 12999] becomes [5, 12].
        List<Long> result = new ArrayList<>(dailyActivityTimestamps.size());
        for (Long l : dailyActivityTimestamps) {
            result.add(l / 1000);
        }
        return result;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started with intents.
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on the IntentService worker thread. Without internet access or a signed-in user,
        // nothing is uploaded. uploadUserState only starts asynchronous work, so stopSelf is
        // reached before the upload finishes.
        if (NetworkUtils.hasInternetAccess(getApplicationContext())) {
            if (getFirebaseUserId() != null) {
                uploadUserState();
            }
        }
        stopSelf();
    }

    /**
     * Carries the evaluation maps into the transaction, because doTransaction receives only the
     * remote data.
     */
    private class TransactionHandler implements Transaction.Handler {

        private FirebaseRepository firebaseRepository;

        private HashMap<Long, HashMap<String, Object>> evaluationResultsHashMap;

        private List<Map<Long, HashMap<String, Object>>> evaluationAnswersHashMap;

        TransactionHandler(FirebaseRepository firebaseRepository, HashMap<Long, HashMap<String, Object>> evaluationResultsHashMap, List<Map<Long, HashMap<String, Object>>> evaluationAnswersHashMap) {
            this.firebaseRepository = firebaseRepository;
            this.evaluationResultsHashMap = evaluationResultsHashMap;
            this.evaluationAnswersHashMap = evaluationAnswersHashMap;
        }

        @NonNull
        @Override
        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
            // Whatever is stored remotely, null or not, is overwritten by a freshly built
            // snapshot; nothing is merged. Firebase may call this more than once if the remote
            // value changes concurrently, and each call rebuilds the snapshot from the
            // repositories. Any exception while building is logged and aborts the transaction,
            // leaving the remote data unchanged.
            try {
                if (mutableData.getValue() == null) {
                    mutableData.setValue(createUserSnapshot(evaluationResultsHashMap, evaluationAnswersHashMap));
                } else {
                    mutableData.setValue(createUserSnapshot(evaluationResultsHashMap, evaluationAnswersHashMap));
                }
                return Transaction.success(mutableData);
            } catch (Exception ex) {
                EventLogger.logError(ex);
                return Transaction.abort();
            }
        }

        @Override
        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            // Any completion without a DatabaseError takes the success branch, whatever the value
            // of committed. On error, only the exception is logged and the synced flag is left as
            // it was.
            if (databaseError != null) {
                if (databaseError.toException() != null) {
                    EventLogger.logError(databaseError.toException());
                }
            } else {
                updatePremiumExpirationSynced();
                EventLogger.debugInfoLog("SignedInUser state was saved in firebase.");
            }
        }

        private void updatePremiumExpirationSynced() {
            // Writes the synced flag only when it is not already set.
            if (!firebaseRepository.isPremiumExpirationSynced()) {
                firebaseRepository.setIsPremiumExporationSynced(true);
            }
        }
    }
}
