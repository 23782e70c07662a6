/*
 * Stores three strings in SharedPreferences (a community page URL, an introduction video id and a
 * referral link), each behind a load and save pair. Saves go through apply(), which updates the
 * in-memory preferences at once and writes to disk in the background, so a load right after a save
 * already sees the new value.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class RestOfApiRepository {

    private static final String INTRODUCTION_VIDEO_ID = "introduction.video.id";

    private static final String REFERRAL_LINK = "REFERRAL_LINK";

    private static final String COMMUNITY_PAGE_URL = "community_page_url";

    private SharedPreferences sharedPreferences;

    /**
     * Package-private, so code outside this package gets instances only through RepositoryFactory,
     * which supplies the REST_OF_API_REPOSITORY file.
     */
    RestOfApiRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Nullable
    public String loadCommunityPageUrl() {
        return sharedPreferences.getString(COMMUNITY_PAGE_URL, null);
    }

    @Nullable
    public String loadIntroductionVideoId() {
        return sharedPreferences.getString(INTRODUCTION_VIDEO_ID, null);
    }

    @Nullable
    public String loadReferralLink() {
        // Unlike the other two loaders, this one returns an empty string rather than null when no
        // referral link is stored.
        return sharedPreferences.getString(REFERRAL_LINK, "");
    }

    public void saveCommunityPageUrl(String communityPageUrl) {
        sharedPreferences.edit()
                .putString(COMMUNITY_PAGE_URL, communityPageUrl)
                .apply();
    }

    public void saveIntroductionVideoId(String introductionVideoId) {
        sharedPreferences.edit()
                .putString(INTRODUCTION_VIDEO_ID, introductionVideoId)
                .apply();
    }

    public void saveReferralLink(String referralLink) {
        sharedPreferences.edit()
                .putString(REFERRAL_LINK, referralLink)
                .apply();
    }
}
