/*
 * First page of an evaluation; it asks whether to start. It loads the ordered question ids for the
 * current habit into the shared view model, and on yes logs the start and opens the fragment for
 * the question at currentQuestionIndex. The yes button stays disabled until the id list arrives,
 * since opening a question reads from that list. No goes through the activity's back handling,
 * which finishes it.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.FacebookSdk;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.evaluation.view_model.EvaluationQuestionsViewModel;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationQuestion;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PreEvaluationPageFragment extends Fragment {

    private Button yesButton;
    private Button noButton;
    private TextView habitTitleTextView;
    private EvaluationQuestionsViewModel mViewModel;
    /**
     * Device uuid sent with the start event.
     */
    protected String uuid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
        // Same activity-scoped view model as the question pages, so the loaded sequence and
        // current question carry over to them.
        mViewModel = ViewModelProviders.of(getActivity()).get(EvaluationQuestionsViewModel.class);

    }

    private void onYesButtonClick(){
        EventFactory.createEventLogger(FacebookSdk.getApplicationContext())
                .logEvaluationStarted(mViewModel.getHabit().getId(), uuid);
        loadCurrentQuestion();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_pre_evaluation_page, container, false);
        yesButton = view.findViewById(R.id.yes_button);
        yesButton.setOnClickListener(v -> onYesButtonClick());
        // Enabled only in the sequence callback, so a tap cannot reach loadCurrentQuestion before
        // evaluationSequence is set.
        yesButton.setEnabled(false);
        // The callback of this query only touches yesButton, which is assigned just above.
        getHabitEvaluationSequency();
        noButton = view.findViewById(R.id.no_button);
        noButton.setOnClickListener(v -> onNoButtonClick());
        habitTitleTextView = view.findViewById(R.id.habitTopTitle);
        setHabitTitle();
        return view;
    }

    private void getHabitEvaluationSequency(){
        // The ids arrive as one list on the main thread and replace any earlier sequence.
        EvaluationFactory.getEvaluationQuestionSequency(RepositoryFactory.getEvaluationQuestionSequencyDao(getContext()))
                .getEvaluationQuestionSequencyDao().getEvaluationQuestiosnIdForHabit(mViewModel.getHabit().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Long>>() {
                    @Override
                    public void accept(List<Long> questionIds) throws Exception {
                        mViewModel.evaluationSequence = questionIds;
                        yesButton.setEnabled(true);
                    }
                });
    }

    private void onNoButtonClick(){
        // The activity's onBackPressed finishes it, ending the whole evaluation.
        getActivity().onBackPressed();
    }

    /**
     * Fetch current evaluation question.
     */
    private void loadCurrentQuestion(){
        // The id is read on the calling thread before the query starts, and an empty sequence
        // makes get throw IndexOutOfBoundsException.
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
     * Open first question fragment.
     */
    private void loadQuestionView(){
        // The question arrives asynchronously, so the fragment may have been detached by then; in
        // that case nothing is shown.
        if (getActivity() == null) return;
        Fragment fragment = EvaluationUtils.getQuestionTypeByName(mViewModel.currentEvaluationQuestion.scale);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_view, fragment, "evaluationPageFragment").addToBackStack(null)
                .commit();
    }

    private void setHabitTitle(){
        // No title is set when the habit is missing.
        if (mViewModel.getHabit() == null) return;
        String title = mViewModel.getHabit().getTitle();
        habitTitleTextView.setText(title);
    }
}
