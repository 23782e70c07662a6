/*
 * Holds SkuDetails keyed by SKU id in a ViewModel, so they outlive activity recreation on
 * configuration changes.
 */
package com.jalnelin.android.activity.user;

import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;

public class AllPremiumPlansViewModel extends ViewModel {
    public HashMap<String, SkuDetails> mSkuDetailsHashMap = new HashMap<>();
}
