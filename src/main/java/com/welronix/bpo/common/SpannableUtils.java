/*
 * Converts an HTML string into a Spannable whose links keep their URLSpan behavior but are drawn
 * without an underline.
 */
package com.welronix.bpo.common;

import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpannableUtils {
    public static Spannable toUnderlinedSpannable(String htmlOriginText) {
        Spannable underlinedSpannable;
        // On API 24 and later, FROM_HTML_MODE_LEGACY gives the same parsing as the single-argument
        // fromHtml, which is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            underlinedSpannable = (Spannable) Html.fromHtml(htmlOriginText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            underlinedSpannable = (Spannable) Html.fromHtml(htmlOriginText);
        }

        // clear underline style
        for (URLSpan u : underlinedSpannable.getSpans(0, underlinedSpannable
                .length(), URLSpan.class)) {
            // A span covering each link's range turns the underline off when drawn; the URLSpan
            // itself stays, so taps still open the link.
            underlinedSpannable.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, underlinedSpannable.getSpanStart(u),
                    underlinedSpannable.getSpanEnd(u), 0);
        }
        return underlinedSpannable;
    }
}
