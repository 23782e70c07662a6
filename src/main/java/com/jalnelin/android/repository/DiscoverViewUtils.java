/*
 * Returns the stored trend-search strings, read from the repository that RepositoryFactory builds
 * for the given context.
 */
package com.jalnelin.android.repository;

import android.content.Context;

import java.util.List;

public class DiscoverViewUtils {
    public static List<String> getTrends(Context context) {
        return RepositoryFactory.getTrendSearchRepository(context).loadAll();
    }

}
