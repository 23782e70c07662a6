/*
 * Decides whether to show the rate-the-app dialog and, if so, logs the event, shows the dialog and
 * records when it was shown. The app's first install time, the last ask time and whether the user
 * has already rated are read into a UserRate, which makes the decision. The repository is then
 * passed to the dialog listener, so the user's answer is stored in the same place.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.rate.AppRateRepository;
import com.jalnelin.android.model.rate.UserRate;
import com.jalnelin.android.repository.RepositoryFactory;

final class AppRate {

  void askUserToRateApp(AbstractJalneLinActivity activity) {
    AppRateRepository appRateRepository = RepositoryFactory.getAppRateRepository(activity);
    long appInstallationDateMillis;
    try {
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      appInstallationDateMillis = packageInfo.firstInstallTime;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // If the package lookup fails, the install time falls back to 0, so UserRate still gets a
      // value.
      appInstallationDateMillis = 0;
    }
    UserRate rate = new UserRate(
        appInstallationDateMillis,
        appRateRepository.getLastTimeWhenUserWasAskedToRateApp(),
        appRateRepository.hasUserRated());

    if (rate.shouldAskUserToRate()) {
      activity.getEventLogger().logRatePopUpShow(activity.getUuid());
      JalneLinDialogs.showAskToRateDialog(activity, new AskToRateListenerImpl(activity, appRateRepository));
      // This time is stored only after the dialog is shown, so the next call sees it as the last
      // time the user was asked.
      appRateRepository.setLastTimeWhenUserWasAskedToRateApp(System.currentTimeMillis());
    }
  }
}
