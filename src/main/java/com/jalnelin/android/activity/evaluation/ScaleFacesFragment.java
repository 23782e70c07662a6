/*
 * Shows a question answered by picking one of five face buttons, scored 0 to 4. Each face's click
 * listener stores its score in value, tints the chosen face with the selected colour and the other
 * four with the inactive colour, and enables the next button. The next button stays disabled until
 * a face is picked. When pressed, it copies value into the view model's currentAnswer and then
 * hands off to the inherited onNextButtonClick. Picking another face before that simply overwrites
 * value.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelin.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleFacesFragment extends EvaluationQuestionPageFragment {
    private TextView mQuestionTitle;
    private TextView questionNumber;
    private TextView habitTitleTextView;
    private ImageButton face0;
    private ImageButton face1;
    private ImageButton face2;
    private ImageButton face3;
    private ImageButton face4;
    private Button nextQuestionButton;
    /**
     * -1 means no face has been picked yet; the next button stays disabled while it holds, so -1
     * cannot be sent through that button.
     */
    private int value = -1;


    /**
     * Every click repaints all five faces, so only the latest pick stays highlighted; it also
     * turns the next button on with the red background.
     */
    private void setFacesColor(ImageButton selectedFace, List<ImageButton> unselectFaces) {
        selectedFace.setColorFilter(ContextCompat.getColor(getContext(), R.color.selectedFacesColor));
        for (ImageButton face : unselectFaces){
            face.setColorFilter(ContextCompat.getColor(getContext(), R.color.inactiveTopTabButton));}
        nextQuestionButton.setEnabled(true);
        nextQuestionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_button_background));
    }


    /**
     * Face n stores n and passes the other four as the faces to grey out.
     */
    private void setOnFacesClickListner() {
        face0.setOnClickListener(v -> {
            value = 0;
            List<ImageButton> unselectFaces = new ArrayList<>(Arrays.asList(face1, face2, face3, face4));
            setFacesColor(face0, unselectFaces);});
        face1.setOnClickListener(v -> {
            value = 1;
            List<ImageButton> unselectFaces = new ArrayList<>(Arrays.asList(face0, face2, face3, face4));
            setFacesColor(face1, unselectFaces);});
        face2.setOnClickListener(v -> {
            value = 2;
            List<ImageButton> unselectFaces = new ArrayList<>(Arrays.asList(face0, face1, face3, face4));
            setFacesColor(face2, unselectFaces);});
        face3.setOnClickListener(v -> {
            value = 3;
            List<ImageButton> unselectFaces = new ArrayList<>(Arrays.asList(face0, face1, face2, face4));
            setFacesColor(face3, unselectFaces);});
        face4.setOnClickListener(v -> {
            value = 4;
            List<ImageButton> unselectFaces = new ArrayList<>(Arrays.asList(face0, face1, face2, face3));
            setFacesColor(face4, unselectFaces);});
    }


    private void setQuestionNumber() {
        // Shown 1-based: currentQuestionIndex 0 in a sequence of 3 reads "Question 1/3".
        questionNumber.setText("Question "+String.valueOf(mViewModel.currentQuestionIndex + 1) + "/" + mViewModel.evaluationSequence.size());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scale_faces, container, false);

        mQuestionTitle = view.findViewById(R.id.question_title);
        mQuestionTitle.setText(mViewModel.currentEvaluationQuestion.title);

        habitTitleTextView = view.findViewById(R.id.habitTopTitle);
        setHabitTitle(habitTitleTextView);

        questionNumber = view.findViewById(R.id.question_number);
        setQuestionNumber();

        face0 = view.findViewById(R.id.face_0);
        face1 = view.findViewById(R.id.face_1);
        face2 = view.findViewById(R.id.face_2);
        face3 = view.findViewById(R.id.face_3);
        face4 = view.findViewById(R.id.face_4);

        nextQuestionButton = view.findViewById(R.id.next_question_button);
        nextQuestionButton.setEnabled(false);
        // The answer is written only on this click, so currentAnswer carries the last face picked.
        nextQuestionButton.setOnClickListener(v -> {
            mViewModel.currentAnswer = value;
            onNextButtonClick();
        });

        // The listeners use nextQuestionButton when a face is clicked, and it is already assigned
        // above by then.
        setOnFacesClickListner();

        return view;
    }
}
