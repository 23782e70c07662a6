/*
 * Shows a yes-or-no question whose two buttons each record an answer and move on in a single tap.
 * Yes stores 1 and no stores 0 in the view model's currentAnswer, and both then call the inherited
 * onNextButtonClick; the page has no separate next button.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelin.android.R;

public class ScaleYesNoFragment extends EvaluationQuestionPageFragment {
    private TextView mQuestionTitle;
    private TextView habitTitleTextView;
    private TextView questionNumber;
    private Button yesButton;
    private Button noButton;

    private int value = -1;

    

    private void setQuestionNumber() {
        // Shown 1-based: currentQuestionIndex 2 in a sequence of 5 reads "Question 3/5".
        questionNumber.setText("Question "+String.valueOf(mViewModel.currentQuestionIndex + 1) + "/" + mViewModel.evaluationSequence.size());
    }


    /**
     * There is no confirmation step: the answer is final as soon as either button is pressed.
     */
    private void onYesButtonClick(){
        mViewModel.currentAnswer = 1;
        onNextButtonClick();
    }


    private void onNoButtonClick(){
        mViewModel.currentAnswer = 0;
        onNextButtonClick();
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scale_yes_no, container, false);

        mQuestionTitle = view.findViewById(R.id.question_title);
        mQuestionTitle.setText(mViewModel.currentEvaluationQuestion.title);

        habitTitleTextView = view.findViewById(R.id.habitTopTitle);
        setHabitTitle(habitTitleTextView);

        yesButton = view.findViewById(R.id.yes_button);
        yesButton.setOnClickListener(v -> onYesButtonClick());

        noButton = view.findViewById(R.id.no_button);
        noButton.setOnClickListener(v -> onNoButtonClick());

        questionNumber = view.findViewById(R.id.question_number);
        setQuestionNumber();

        return view;
    }
}
