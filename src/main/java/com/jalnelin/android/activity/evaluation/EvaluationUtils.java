/*
 * Turns a question's scale name into the fragment that asks it: "faces" and "yesNo" map to fixed
 * fragments, "range<a>to<b>" to a range from a to b, "contemplationTime<n>" to an n-second timer,
 * and any other name to a 10-second timer.
 */
package com.jalnelin.android.activity.evaluation;

import androidx.fragment.app.Fragment;

public class EvaluationUtils {

    public static Fragment getQuestionTypeByName(String type){
        // A null name makes the switch throw NullPointerException.
        switch (type){
            case "faces":
                return getFacesFragment();
            case "yesNo":
                return getYesNoFragment();
            default:
                if (type.matches("range[0-9]+to[0-9]+"))
                    return getRangeFragment(type);
                else if (type.matches("contemplationTime[0-9]+"))
                    return getContemplationFragment(type);
                else
                    return getContemplationFragment("contemplationTime10");
        }
    }

    private static Fragment getYesNoFragment(){
        return new ScaleYesNoFragment();
    }

    private static Fragment getFacesFragment(){
        return new ScaleFacesFragment();
    }

    private static Fragment getRangeFragment(String rangeName){
        // For "range1to5", removing "range" and then "to5" leaves 1, and removing "range1to"
        // leaves 5. Digit runs too long for an int make Integer.valueOf throw
        // NumberFormatException.
        int start = Integer.valueOf(rangeName.replaceAll("range", "").replaceAll("to[0-9]+",""));
        int end = Integer.valueOf(rangeName.replaceAll("range[0-9]+to", ""));
        return new ScaleRangeFragment(start, end);
    }
    private static Fragment getContemplationFragment(String contemplationName){
        int seconds = Integer.valueOf(contemplationName.replaceAll("contemplationTime", ""));
        return new ScaleContemplationTimeFragment(seconds);
    }
}
