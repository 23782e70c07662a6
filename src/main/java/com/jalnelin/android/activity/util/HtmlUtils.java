/*
 * Renders a string resource's HTML markup as styled text, in the legacy mode that puts blank lines
 * between block elements.
 */
package com.jalnelin.android.activity.util;

import android.content.Context;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public class HtmlUtils {

    /**
     * The string resource rendered as HTML.
     */
    public static Spanned fromHtml(Context context, int stringId) {
        return HtmlCompat.fromHtml(context.getString(stringId), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
