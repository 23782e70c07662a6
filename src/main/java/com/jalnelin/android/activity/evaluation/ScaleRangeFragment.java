/*
 * Shows a question answered by tapping one of up to seven numbered points, tv0 to tv6, which score
 * 0 to 6. After reading the bounds from the arguments, onCreateView fills the header texts, hides
 * the points above endValue and wires each point's click listener. A click colours the chosen
 * number with the main app colour and the rest with the inactive colour. It also enables the next
 * button and writes the score to the view model's currentAnswer at once. The next button writes
 * the score again before calling the inherited onNextButtonClick.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelin.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleRangeFragment extends EvaluationQuestionPageFragment {

    private int startValue = 0;
    /**
     * Highest point left visible; the default of 5 hides only tv6.
     */
    private int endValue = 5;
    private TextView mQuestionTitle;
    private TextView questionNumber;
    private TextView habitTitleTextView;
    private TextView tv0;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private Button nextQuestionButton;
    private int value = -1;


    public ScaleRangeFragment(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        // Kept in the arguments too, which a fragment recreated by the system gets back.
        Bundle arguments = new Bundle();
        arguments.putInt("startValue", startValue);
        arguments.putInt("endValue", endValue);
        setArguments(arguments);
    }

    /**
     * Leaves the defaults; onCreateView replaces both bounds from the arguments whenever a Bundle
     * is present.
     */
    public ScaleRangeFragment() {

    }

    // Hides the points above endValue.
    private void setVisiblePoints(){
        // endValue 1 or below still keeps tv0 and tv1, so at least two points show; endValue 3
        // hides tv4 to tv6. A value of 6 or more matches no branch and leaves all seven visible.
        if (endValue <= 1){
            List<TextView> unvisibleCircles = Arrays.asList(tv2, tv3, tv4, tv5, tv6);
            setInvisiblePoints(unvisibleCircles);
        }else if (endValue == 2){
            List<TextView> unvisibleCircles = Arrays.asList(tv3, tv4, tv5, tv6);
            setInvisiblePoints(unvisibleCircles);
        }else if (endValue == 3){
            List<TextView> unvisibleCircles = Arrays.asList(tv4, tv5, tv6);
            setInvisiblePoints(unvisibleCircles);
        }else if (endValue == 4){
            List<TextView> unvisibleCircles = Arrays.asList(tv5, tv6);
            setInvisiblePoints(unvisibleCircles);
        }else if (endValue == 5){
            List<TextView> unvisibleCircles = Arrays.asList(tv6);
            setInvisiblePoints(unvisibleCircles);
        }
    }

    private void setInvisiblePoints(List<TextView> textViewsList){
        for (TextView point : textViewsList){
            // GONE, unlike INVISIBLE, also frees the hidden point's space in the layout.
            point.setVisibility(View.GONE);
        }
    }


    /**
     * Unlike the faces page, this stores the answer in the view model on every pick, not only when
     * next is pressed.
     */
    private void setPointNumberColor(TextView textView, List<TextView> unselectPoints) {
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.mainAppColor));
        for (TextView point : unselectPoints){
            point.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTopTabButton));}
        nextQuestionButton.setEnabled(true);
        nextQuestionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_button_background));
        mViewModel.currentAnswer = value;
    }


    /**
     * Point n stores n; hidden points get listeners too, but a GONE view receives no taps.
     */
    private void setOnPointClickListner() {
        tv0.setOnClickListener(v -> {
            value = 0;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv1, tv2, tv3, tv4, tv5, tv6));
            setPointNumberColor(tv0, unselectPoints);});
        tv1.setOnClickListener(v -> {
            value = 1;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv0, tv2, tv3, tv4, tv5, tv6));
            setPointNumberColor(tv1, unselectPoints);});
        tv2.setOnClickListener(v -> {
            value = 2;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv0, tv1, tv3, tv4, tv5, tv6));
            setPointNumberColor(tv2, unselectPoints);});
        tv3.setOnClickListener(v -> {
            value = 3;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv0, tv1, tv2, tv4, tv5, tv6));
            setPointNumberColor(tv3, unselectPoints);});
        tv4.setOnClickListener(v -> {
            value = 4;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv0, tv1, tv2, tv3, tv5, tv6));
            setPointNumberColor(tv4, unselectPoints);});
        tv5.setOnClickListener(v -> {
            value = 5;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv0, tv1, tv2, tv3, tv4, tv6));
            setPointNumberColor(tv5, unselectPoints);});
        tv6.setOnClickListener(v -> {
            value = 6;
            List<TextView> unselectPoints = new ArrayList<>(Arrays.asList(tv0, tv1, tv2, tv3, tv4, tv5));
            setPointNumberColor(tv6, unselectPoints);});
    }


    private void setQuestionNumber() {
        questionNumber.setText("Question "+String.valueOf(mViewModel.currentQuestionIndex + 1) + "/" + mViewModel.evaluationSequence.size());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scale_range, container, false);
        // getInt yields 0 for an absent key, so a Bundle lacking endValue would leave only tv0 and
        // tv1 visible.
        if (getArguments() != null) {
            startValue = getArguments().getInt("startValue");
            endValue = getArguments().getInt("endValue");
        }

        mQuestionTitle = view.findViewById(R.id.question_title);
        mQuestionTitle.setText(mViewModel.currentEvaluationQuestion.title);

        habitTitleTextView = view.findViewById(R.id.habitTopTitle);
        setHabitTitle(habitTitleTextView);

        questionNumber = view.findViewById(R.id.question_number);
        setQuestionNumber();

        tv0 = view.findViewById(R.id.texview_0);
        tv1 = view.findViewById(R.id.texview_1);
        tv2 = view.findViewById(R.id.texview_2);
        tv3 = view.findViewById(R.id.texview_3);
        tv4 = view.findViewById(R.id.texview_4);
        tv5 = view.findViewById(R.id.texview_5);
        tv6 = view.findViewById(R.id.texview_6);

        // Must follow the lookups above, since it hides those views by reference.
        setVisiblePoints();

        setOnPointClickListner();

        // The point listeners read this field only when clicked, which happens after it is
        // assigned here.
        nextQuestionButton = view.findViewById(R.id.next_question_button);
        nextQuestionButton.setEnabled(false);
        nextQuestionButton.setOnClickListener(v -> {
            mViewModel.currentAnswer = value;
            onNextButtonClick();
        });

        return view;
    }
}
