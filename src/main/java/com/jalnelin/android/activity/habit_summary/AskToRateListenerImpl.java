/*
 * Handles the star rating chosen in the ask-to-rate dialog. Every rating sets the "user has rated"
 * flag. A low rating then opens a feedback dialog, and a top rating opens an app-store prompt.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalnelin.android.activity.dialog.AskToRateApplyListener;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.rate.AppRateRepository;

import java.util.List;

class AskToRateListenerImpl implements AskToRateApplyListener {

    private AbstractJalneLinActivity activity;
    private AppRateRepository appRateRepository;


    AskToRateListenerImpl(AbstractJalneLinActivity activity,
                          AppRateRepository appRateRepository){
        this.activity = activity;
        this.appRateRepository = appRateRepository;
    }


    @Override
    public void onRate(int rate) {
        if(activity != null){
          // The rated flag is set before branching, so it is stored for every rating, low or high.
          appRateRepository.markUserHasRated();
          // Any rating below 5, for example 3, opens the feedback dialog. Only 5 or more reaches
          // the store branch.
          if (rate < 5) {
            JalneLinDialogs.showAskForFeedbackDialog(activity);
          } else {
            //"market://details?id=com.some.package"
            Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            // Asks the package manager which activities can open the market URI. The store dialog
            // appears only when at least one can, so on a device without a store app nothing more
            // is shown.
            List<ResolveInfo> activities = activity.getPackageManager().
                queryIntentActivities(intent, 0);
            if (activities.size() > 0) {
              JalneLinDialogs.showAskToRateOnAppStoreDialog(activity);
            }
          }
        }
    }
}
