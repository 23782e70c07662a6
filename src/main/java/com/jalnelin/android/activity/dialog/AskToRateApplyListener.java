/*
 * Callback that receives the star count chosen in the rating dialog.
 */
package com.jalnelin.android.activity.dialog;

public interface AskToRateApplyListener {

    void onRate(int rateNumber);
}
