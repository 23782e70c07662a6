/*
 * Drives the question-by-question flow of one habit evaluation and is the base class for pages
 * that need it. All pages share one activity-scoped EvaluationQuestionsViewModel. On next, the
 * current answer is recorded, then the flow either advances to the next id in evaluationSequence
 * or, while answerSum is below the current question's requiredPoints, records each remaining
 * question with answer 0. At the last index the result page replaces the question page. Questions
 * are fetched by id on the io scheduler and shown on the main thread, so every advance is
 * asynchronous. Answers and results are stored through their DAOs and logged with the device uuid.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.evaluation.view_model.EvaluationQuestionsViewModel;
import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationQuestion;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationQuestionPageFragment extends Fragment {

    /**
     * Package-private so subclasses such as EvaluationResultPageFragment read and write the same
     * shared state. It is only assigned in onCreate.
     */
    EvaluationQuestionsViewModel mViewModel;
    private String uuid;

    public EvaluationQuestionPageFragment(){

    }


    /**
     * A negative currentAnswer means nothing was picked, so nothing is saved. Example:
     * requiredPoints 3 with answerSum 1 takes the skip path, while answerSum 3 moves on normally.
     */
    void onNextButtonClick(){
        if (mViewModel.currentAnswer >= 0)
            saveAnswer();
        if (mViewModel.currentEvaluationQuestion.requiredPoints > mViewModel.answerSum) {
            // Set to zero before the skip so each remaining question is recorded as answered with
            // 0, which leaves answerSum unchanged.
            mViewModel.currentAnswer = 0;
            loadAllRestQuestion();
        }
        else loadNextQuestion();
    }

    /**
     * Moves forward one question per call. Each question is fetched and stored with the current
     * answer, and the method calls itself again from the callback, so the saves run one after
     * another.
     */
    private void loadAllRestQuestion(){
        mViewModel.currentQuestionIndex++;
        // Past the end, the index steps back and question id 1 is appended, and loadNextQuestion
        // then advances onto it. Example: with 5 ids the index reaches 5, drops to 4, the list
        // grows to 6, and id 1 is loaded at index 5.
        if (mViewModel.currentQuestionIndex >= mViewModel.evaluationSequence.size()) {
            mViewModel.currentQuestionIndex--;
            mViewModel.evaluationSequence.add(1L);
            loadNextQuestion();
        } else {
            EvaluationFactory.getEvaluationQuestions(RepositoryFactory.getEvaluationQuestionDao(getContext()))
                    .getEvaluationQuestionDao().getEvaluationQuestion(mViewModel.evaluationSequence.get(mViewModel.currentQuestionIndex))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EvaluationQuestion>() {
                        @Override
                        public void accept(EvaluationQuestion evaluationQuestion) throws Exception {
                            mViewModel.currentEvaluationQuestion = evaluationQuestion;
                            saveAnswer();
                            loadAllRestQuestion();
                        }
                    });
        }
    }

    private void loadNextQuestion(){
        // At the last index the result page takes over the container. Otherwise the answer resets
        // to -1, so the next page starts with no choice made.
        if (mViewModel.currentQuestionIndex == mViewModel.evaluationSequence.size() - 1){
            Fragment fragment = new EvaluationResultPageFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_view, fragment, "evaluationResultPageFragment").addToBackStack(null)
                    .commit();
        } else {
            mViewModel.currentAnswer = -1;
            mViewModel.currentQuestionIndex++;
            loadCurrentQuestion();
        }
    }

    /**
     * Question and answer are appended together, so evaluationQuestions and evaluationAnswers stay
     * index-aligned for the result calculation. The answer is dated with the current time and
     * added to answerSum before it is stored and logged.
     */
    private void saveAnswer(){
        mViewModel.evaluationQuestions.add(mViewModel.currentEvaluationQuestion);
        EvaluationAnswer answer = EvaluationFactory.createEvaluationAnswer(mViewModel.currentAnswer,mViewModel.currentEvaluationQuestion.id, mViewModel.getHabit().getId(),
                new Date(new java.util.Date().getTime()));
        mViewModel.evaluationAnswers.add(answer);
        mViewModel.answerSum += mViewModel.currentAnswer;
        EvaluationFactory.getEvaluationAnswers(RepositoryFactory.getEvaluationAnswerDao(getContext())).addNewEvaluationAnswer(answer);
        EventFactory.createEventLogger(FacebookSdk.getApplicationContext())
                .logEvaluationAnswer(mViewModel.getHabit().getId(), mViewModel.currentEvaluationQuestion.id,
                mViewModel.currentAnswer, uuid);
    }

    /**
     * Returns early when no habit maps are loaded. The entry whose habitId matches the current
     * habit gets its evaluationAnswers replaced by this session's answers, and its
     * evaluationResults replaced by a one-item list from evaluationResult; timestamps are in
     * seconds (milliseconds / 1000). Other entries are copied as they are, and the whole list is
     * written over userHabits under the signed-in user's id.
     */
    private void saveResultInDatabase(){
        if (mViewModel.userHabitMaps == null) return;
        List<HashMap> newMapList = new ArrayList<>();
        for (HashMap hashMap : mViewModel.userHabitMaps){
            if (Long.parseLong(hashMap.get("habitId").toString())  == mViewModel.getHabit().getId()){
                List<HashMap> answers = new ArrayList<>();
                List<HashMap> results = new ArrayList<>();
                for (EvaluationAnswer evaluationAnswer : mViewModel.evaluationAnswers){
                    answers.add(new HashMap<String, Object>(){{
                       put("answer", evaluationAnswer.answer);
                       put("questionId", evaluationAnswer.questionId);
                       put("timestamp", evaluationAnswer.date.getTime() / 1000);
                    }});
                }
                results.add(new HashMap<String, Object>(){{
                    put("progress", mViewModel.evaluationResult.progress);
                    put("timestamp", mViewModel.evaluationResult.date.getTime() / 1000);
                }});
                hashMap.remove("evaluationAnswers");
                hashMap.remove("evaluationResults");
                hashMap.put("evaluationAnswers", answers);
                hashMap.put("evaluationResults", results);
                newMapList.add(hashMap);
            } else
                newMapList.add(hashMap);
        }
        FirebaseDatabase.getInstance().getReference("user_app_state").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("userHabits").setValue(newMapList);

    }

    /**
     * The question is fetched by the id at currentQuestionIndex on the io scheduler. The page is shown
     * on the main thread.
     */
    void loadCurrentQuestion(){
        EvaluationFactory.getEvaluationQuestions(RepositoryFactory.getEvaluationQuestionDao(getContext()))
                .getEvaluationQuestionDao().getEvaluationQuestion(mViewModel.evaluationSequence.get(mViewModel.currentQuestionIndex))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EvaluationQuestion>() {
                    @Override
                    public void accept(EvaluationQuestion evaluationQuestion) throws Exception {
                        mViewModel.currentEvaluationQuestion = evaluationQuestion;
                        loadQuestionView();
                    }
                });
    }

    /**
     * The current question's scale string picks the fragment type through EvaluationUtils, and
     * that fragment replaces whatever occupies fragment_view.
     */
    void loadQuestionView(){
        Fragment fragment = EvaluationUtils.getQuestionTypeByName(mViewModel.currentEvaluationQuestion.scale);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_view, fragment, "evaluationPageFragment").addToBackStack(null)
                .commit();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this page and the other evaluation pages of the same activity
        // get one view model instance.
        mViewModel = ViewModelProviders.of(getActivity()).get(EvaluationQuestionsViewModel.class);
        uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
    }

    /**
     * Builds a result for the current habit stamped with the current time, keeps it in the view
     * model, stores it and logs it.
     */
    void saveResult(float progress){
        mViewModel.evaluationResult = EvaluationFactory.createEvaluationResult(progress,
                                                    new Date(new java.util.Date().getTime()),
                                                    mViewModel.getHabit().getId());
        EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(getContext()))
                .addNewEvaluationResult(mViewModel.evaluationResult);
        EventFactory.createEventLogger(FacebookSdk.getApplicationContext())
                .logEvaluationResult(mViewModel.getHabit().getId(), progress, uuid);

    }

    void setHabitTitle(TextView habitTitle){
        // Does nothing when no habit is set.
        if (mViewModel.getHabit() == null) return;
        habitTitle.setText(mViewModel.getHabit().getTitle());
    }

}
