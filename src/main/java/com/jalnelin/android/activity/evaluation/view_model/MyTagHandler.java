/*
 * Fills in list formatting for the tags the Html parser hands to it: each opening li starts a new
 * tab-indented bullet line, and each closing ul adds a newline after the list.
 */
package com.jalnelin.android.activity.evaluation.view_model;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        if (tag.equals("ul") && !opening) output.append("\n");
        if (tag.equals("li") && opening) output.append("\n\t•");
    }

}
