package com.jalnelin.android.model.user.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnelin.android.activity.content.ContentDownloadActivity;
import com.jalnelin.android.activity.content.ContentRestoreActivity;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.onboarding_process.GDPRComplianceActivity;
import com.jalnelin.android.activity.onboarding_process.OPCategoriesChoiceActivity;
import com.jalnelin.android.activity.onboarding_process.OPIntroductionVideoActivity;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.JalneLinRepository;
import com.jalnelin.android.repository.RestOfApiRepository;

/**
 * The onboarding router of a signed-in user. Each screen does its step, then asks again; the first
 * step not yet done is next: restore of the user's state, the full content download (books,
 * habits, questions, the intro video id and categories), the intro video, consent, and the
 * category choice where the project has it. Then the main screen.
 */
public class UserActivity {

    private final UserRepository userRepository;
    private final JalneLinRepository jalneLinRepository;
    private final RestOfApiRepository restOfApiRepository;
    private final boolean needsBookSelection;

    UserActivity(UserRepository userRepository, JalneLinRepository jalneLinRepository,
                 RestOfApiRepository restOfApiRepository, boolean needsBookSelection) {
        this.userRepository = userRepository;
        this.jalneLinRepository = jalneLinRepository;
        this.restOfApiRepository = restOfApiRepository;
        this.needsBookSelection = needsBookSelection;
    }

    public Intent getNextIntent(Context context) {
        if (!userRepository.isContentRestoreDone()) {
            return new Intent(context, ContentRestoreActivity.class);
        }
        // The categories-only download does not store books, habits or questions.
        if (!jalneLinRepository.wasContentDownloaded()) {
            return new Intent(context, ContentDownloadActivity.class);
        }
        if (!userRepository.playedIntroductionVideo() && !TextUtils.isEmpty(restOfApiRepository.loadIntroductionVideoId())) {
            return new Intent(context, OPIntroductionVideoActivity.class);
        }
        if (!userRepository.hasAcceptedTerms()) {
            return new Intent(context, GDPRComplianceActivity.class);
        }
        if (needsBookSelection && userRepository.getChosenCategories().isEmpty()) {
            return new Intent(context, OPCategoriesChoiceActivity.class);
        }
        userRepository.setBoardingCompleted(true);
        AmplitudeWrapper.logOnboardingDone();
        return new Intent(context, MainUserActivity.class);
    }
}
