package com.jalnelin.android.model.user;

import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;

public class UserUtils {

    /**
     * Starts a trial that ends at midnight the given number of days from now.
     */
    public static void giveTrial(UserRepository userRepository, long days) {
        UserAccount userAccount = userRepository.loadUserAccount();
        userAccount.updateTrialPeriodExpiration(Time.midnightNDaysLater(days));
        userRepository.saveUserAccount(userAccount);
    }
}
