/*
 * Shows a question page that makes the user wait a set number of seconds before moving on.
 * onCreateView fills the title, habit title and question number from the inherited view model,
 * then starts a countdown whose label runs down toward zero. Only when the countdown finishes is
 * the next button enabled and given the red background. Clicking next hands control to the
 * inherited onNextButtonClick without writing any answer here.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelin.android.R;

public class ScaleContemplationTimeFragment extends EvaluationQuestionPageFragment {

    /**
     * Seconds to wait; 5 unless a constructor or the saved arguments supply another value.
     */
    private int time = 5;
    private TextView mTimeTextView;
    private TextView mQuestionTitle;
    private TextView questionNumber;
    private TextView habitTitleTextView;
    private Button nextQuestionButton;

    public ScaleContemplationTimeFragment(int time) {
        this.time = time;
        // Kept in the arguments too, which a fragment recreated by the system gets back.
        Bundle arguments = new Bundle();
        arguments.putInt("time", time);
        setArguments(arguments);
    }

    /**
     * Leaves time at its default; onCreateView still reads the value from the arguments whenever a
     * Bundle is present.
     */
    public ScaleContemplationTimeFragment() {

    }

    private void setQuestionNumber() {
        // A question whose id is 1 is always labelled 1/1, whatever its index in the sequence;
        // every other question is shown 1-based out of the sequence size.
        if (mViewModel.currentEvaluationQuestion.id == 1){
            questionNumber.setText("Question 1/1");
        }else {
            questionNumber.setText("Question "+String.valueOf(mViewModel.currentQuestionIndex + 1) + "/" + mViewModel.evaluationSequence.size());}
    }


    // Keeps the next button disabled until the contemplation time has run out.
    private void startCountingTime(){
        nextQuestionButton.setEnabled(false);
        CountDownTimer countDownTimer;
        // With time 5 the timer runs 6000 ms and ticks every 1000 ms; dividing the remaining
        // milliseconds by 1000 drops the fraction, so the label counts down in whole seconds
        // before onFinish writes 0.
        countDownTimer = new CountDownTimer((time+1)*1000, 1000) {
            ScaleContemplationTimeFragment fragment = ScaleContemplationTimeFragment.this;

            @Override
            public void onTick(long millisUntilFinished) {
                mTimeTextView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTimeTextView.setText(String.valueOf(0));
                fragment.nextQuestionButton.setEnabled(true);
                // getContext() returns null once the fragment is detached, so the background is
                // only swapped while it is still attached.
                if (fragment.nextQuestionButton != null && getContext() != null) {
                    fragment.nextQuestionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_button_background));
                }
            }
        };

        countDownTimer.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scale_contemplation_time, container, false);
        // The Bundle value overrides the field, so a fragment recreated by the system keeps its
        // wait time.
        if (getArguments() != null) {
            time = getArguments().getInt("time");
        }
        mTimeTextView = view.findViewById(R.id.time_tv);
        mTimeTextView.setText(String.valueOf(time));

        mQuestionTitle = view.findViewById(R.id.question_title);
        mQuestionTitle.setText(mViewModel.currentEvaluationQuestion.title);

        habitTitleTextView = view.findViewById(R.id.habitTopTitle);
        setHabitTitle(habitTitleTextView);
        
        questionNumber = view.findViewById(R.id.question_number);
        setQuestionNumber();

        nextQuestionButton = view.findViewById(R.id.next_question_button);
        nextQuestionButton.setEnabled(false);
        nextQuestionButton.setOnClickListener(v -> onNextButtonClick());



        startCountingTime();

        return view;
    }
}
