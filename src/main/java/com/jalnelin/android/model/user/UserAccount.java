package com.jalnelin.android.model.user;

/**
 * The ends of the user's premium and trial periods, in milliseconds (0: none). Stored as Gson JSON
 * through UserRepository.
 */
public class UserAccount {

    private long premiumExpirationDate;
    private long trialExpirationDate;

    public UserAccount(long premiumExpirationDate, long trialExpirationDate) {
        this.premiumExpirationDate = premiumExpirationDate;
        this.trialExpirationDate = trialExpirationDate;
    }

    public void endPremiumPeriod() {
        premiumExpirationDate = 0;
    }

    public long getPremiumExpirationDate() {
        return premiumExpirationDate;
    }

    public long getTrialExpirationDate() {
        return trialExpirationDate;
    }

    /**
     * Neither premium nor in a trial.
     */
    public boolean isFreeUser() {
        return !isPremiumUser() && !isTrialUser();
    }

    public boolean isPremiumUser() {
        return premiumExpirationDate > System.currentTimeMillis();
    }

    /**
     * In a trial and not premium.
     */
    public boolean isTrialUser() {
        return !isPremiumUser() && trialExpirationDate > System.currentTimeMillis();
    }

    public void updatePremiumPeriodExpiration(long premiumExpirationDate) {
        this.premiumExpirationDate = premiumExpirationDate;
    }

    void updateTrialPeriodExpiration(long trialExpirationDate) {
        this.trialExpirationDate = trialExpirationDate;
    }
}
