/*
 * Shows the outcome of a finished evaluation. It computes progress from the answers and questions
 * collected in the shared view model, and renders it as a percentage and up to three tinted stars.
 * Summary messages are picked by comparing with the habit's last result from before today. It
 * reuses the view model, setHabitTitle and saveResult from EvaluationQuestionPageFragment, and
 * stores and logs a new result each time the view is created.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelin.android.R;
import com.jalnelin.android.database.EvaluationResultDao;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.evaluation.evaluation_logic.EvaluationLogic;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

public class EvaluationResultPageFragment extends EvaluationQuestionPageFragment {

    private TextView progressTextView;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private TextView habitTitleTextView;
    private TextView summaryTextView;
    private TextView secondSummaryTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation_result_page, container, false);
        progressTextView = view.findViewById(R.id.progress);
        firstStar = view.findViewById(R.id.first_star_imageview);
        secondStar = view.findViewById(R.id.second_star_imageview);
        thirdStar = view.findViewById(R.id.third_star_imageview);
        habitTitleTextView = view.findViewById(R.id.habitTopTitle);
        setHabitTitle(habitTitleTextView);
        summaryTextView = view.findViewById(R.id.summary_message);
        secondSummaryTextView = view.findViewById(R.id.second_summary);
        // Runs only after every text view is bound, because setProgress writes to them.
        calculateEvaluation();
        return view;
    }

    private void calculateEvaluation(){
        // Both lists are filled side by side in saveAnswer, so each answer lines up with its
        // question.
        setProgress((float) EvaluationLogic.calculateEvaluationResult
                (mViewModel.evaluationAnswers, mViewModel.evaluationQuestions));

    }

    private void setProgress(float progress){
        setStarsColor(progress);
        // Progress is treated as a fraction where 1 is full marks. Dividing by 0.01 and rounding
        // gives the shown percentage, e.g. 0.756 becomes 75.6 and shows "76 %".
        progressTextView.setText(Math.round(progress/0.01) + " %");
        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int currentMonth = today.get(Calendar.MONTH);
        int currentDay = today.get(Calendar.DAY_OF_MONTH);
        EvaluationResultDao evaluationResultDao = EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(getContext())).getEvaluationResultDao();
        // Date(int, ...) counts years from 1900
        long currentDate = (new Date(currentYear - 1900, currentMonth, currentDay, 0, 0, 0).getTime());

        // The lookup uses midnight at the start of today, built above in local time, together with
        // the current habit's id.
        Maybe<EvaluationResult> previousResultMaybe = evaluationResultDao.getLastBeforeEvaluationResult(new java.sql.Date(currentDate), mViewModel.getHabit().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        java.sql.Date resultDate = new java.sql.Date((new Date()).getTime());
        // When no earlier result exists, a placeholder with progress -1 is emitted and read as a
        // previous progress of 0, so any progress above 0 counts as an improvement.
        previousResultMaybe.defaultIfEmpty(new EvaluationResult(-1, resultDate, 1))
                .subscribe(new Consumer<EvaluationResult>() {
            @Override
            public void accept(EvaluationResult evaluationResult) throws Exception {
                if (evaluationResult.progress == -1)
                    setSummaryText(progress, 0);
                else
                    setSummaryText(progress, evaluationResult.progress);
            }
        });
        // Called right after subscribing, without waiting for the lookup to emit.
        saveResult(progress);
    }

    private void setSummaryText(float progress, float prevProgress){
        String summ;
        // Full marks win over the comparison. Otherwise only a strict rise counts, e.g. 0.6 after
        // 0.6 gets the last message.
        if (progress == 1)
            summ = "Excellent job!";
        else if (progress > prevProgress)
            summ = "Good job!";
        else
            summ = "You could have done better :)";
        summaryTextView.setText(summ);
        setSecondSummaryText(progress, prevProgress);
    }

    /**
     * Equal progress below full marks counts as not improved, so it takes the else branch.
     */
    private void setSecondSummaryText(float progress, float prevProgress){
        String summary;
        if (progress > prevProgress || progress == 1){
            // These thresholds match the stars: below 0.5 no star is lit, so the text asks for
            // some stars.
            if (progress < 0.5)
                summary = "Keep going to earn some stars!";
            else if (progress < 1)
                summary = "Keep going to earn more stars!";
            else
                summary = "You've got all the stars!";
        } else {
            // The personal-best wording is used only when the previous progress was above one
            // half.
            if (prevProgress > 0.5)
                summary = "You did not earn any stars this time. Don’t worry, " +
                        "we will always remember your personal best.";
            else
                summary = "You did not earn stars this time.";
        }
        secondSummaryTextView.setText(summary);
    }

    private void setStarsColor(float progress){
        // The cast truncates, so 0.759 gives 75 and lights two stars. 50 lights the first star, 75
        // the second, and only exactly 100 the third. Stars are only tinted here, never cleared.
        int percentage = (int) (progress/0.01);
        if (percentage >= 50)
            firstStar.setColorFilter(ContextCompat.getColor(getContext(), R.color.mainAppColor));
        if (percentage >= 75)
            secondStar.setColorFilter(ContextCompat.getColor(getContext(), R.color.mainAppColor));
        if (percentage == 100)
            thirdStar.setColorFilter(ContextCompat.getColor(getContext(), R.color.mainAppColor));
    }

    private void finishEvaluation(){
        getActivity().finish();
    }

}
