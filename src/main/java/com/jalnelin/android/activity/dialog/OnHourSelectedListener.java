/*
 * Single-method callback that is given the selected value as one int.
 */
package com.jalnelin.android.activity.dialog;

public interface OnHourSelectedListener {

    void onHourSelected(int timeInMinutesMonday);
}
