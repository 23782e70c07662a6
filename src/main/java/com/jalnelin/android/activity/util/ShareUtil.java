package com.jalnelin.android.activity.util;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.android.R;

public class ShareUtil {

    /**
     * Lets the user pick an app to send the link as plain text.
     */
    public static void shareReferralLink(Activity activity, String referralLink) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, referralLink);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.sk_share_referral_link)));
    }
}
