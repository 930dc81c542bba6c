/*
 * Colours matches of a search keyword inside a TextView's text with ForegroundColorSpans. Matching
 * ignores case, and either the whole keyword or each space-separated word is coloured at its first
 * occurrence; with no match the plain text is set.
 */
package com.sina.sinablog.ui.search;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sina.sinablog.util.Logger;

public class HighlightHelper {

    public static final String TAG = "h";

    /**
     * Span offsets come from the lowercased copy and are applied to the builder holding the
     * original text. An empty keyword or text leaves the view unchanged and only logs an error.
     */
    public static void highlightKeyword(TextView textview, int normalColor, String keyword,
                                        String showText, boolean separate) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(showText)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(showText);
            boolean isHighlighted = false;
            keyword = keyword.toLowerCase();
            String sourceText = showText.toLowerCase();
            if (separate && keyword.contains(" ")) {
                int startIndex;
                int endIndex;
                // Splitting on single spaces yields empty pieces for doubled spaces, which the
                // check below skips. Example: keyword "Java blog" on "My Java Blog" colours
                // offsets 3 to 7 and 8 to 12.
                String[] keys = keyword.split(" ");
                for (String key : keys) {
                    if (!key.isEmpty() && sourceText.contains(key)) {
                        isHighlighted = true;
                        startIndex = sourceText.indexOf(key);
                        endIndex = key.length() + startIndex;
                        spannable.setSpan(new ForegroundColorSpan(normalColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                int startIndex = sourceText.indexOf(keyword);
                int endIndex = keyword.length() + startIndex;
                if (startIndex != -1) {
                    isHighlighted = true;
                    spannable.setSpan(new ForegroundColorSpan(normalColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (isHighlighted) {
                textview.setText(spannable);
            } else {
                textview.setText(showText);
            }
        } else {
            Logger.error(TAG, "key or text is empty!!!");
        }
    }
}
