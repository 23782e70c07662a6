package com.jalnelin.android.activity.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {

    /**
     * The first occurrence of parts[i] in text gets spans[i], drawn in the given colour. A part
     * not found in the text is skipped. The TextView needs LinkMovementMethod for taps.
     */
    public static SpannableString makeTextClickable(String text, String[] parts, ClickableSpan[] spans, int color) {
        SpannableString spannableString = new SpannableString(text);
        for (int i = 0; i < parts.length; i++) {
            int start = text.indexOf(parts[i]);
            if (start < 0) {
                continue;
            }
            int end = start + parts[i].length();
            spannableString.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Set after the ClickableSpan, so this colour wins over the link colour.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
