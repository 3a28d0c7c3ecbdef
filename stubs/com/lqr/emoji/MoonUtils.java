// Stand-in for LQR emoji MoonUtils. Emoji are plain Unicode characters here, so there are no
// emoticon images to put in; these methods set the text and make its links (and, when asked, the
// rest of the text) clickable through IClickSpanListener: type "1" = a link (value = its URL),
// type "2" = the plain text (value = the whole text).
package com.lqr.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoonUtils {

    private static final float DEF_SCALE = 0.6f;
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)(?:https?://|www\\.)[^\\s\\u3000-\\u303f\\uff01-\\uff0f\\uff1a-\\uff20<>\"']+");

    public interface IClickSpanListener {
        void clickSpan(String type, String value);
    }

    public static boolean isContainsUrl(String text) {
        return !TextUtils.isEmpty(text) && URL_PATTERN.matcher(text).find();
    }

    public static void identifyFaceExpression(Context context, View textView, String value, int align,
                                              boolean textClickable, IClickSpanListener listener, int linkColor) {
        identifyFaceExpression(context, textView, value, align, DEF_SCALE, textClickable, listener, linkColor);
    }

    /**
     * Sets value on textView. With a listener its links get linkColor and call clickSpan("1", url);
     * with textClickable the other text calls clickSpan("2", value) too.
     */
    public static void identifyFaceExpression(Context context, View textView, String value, int align, float scale,
                                              boolean textClickable, IClickSpanListener listener, int linkColor) {
        if (!(textView instanceof TextView)) {
            return;
        }
        String text = value == null ? "" : value;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        boolean clickable = applyClickSpans(builder, text, textClickable, listener, linkColor);
        show((TextView) textView, builder, clickable);
    }

    /**
     * Like identifyFaceExpression, and every occurrence of keyword is coloured with color
     * (ignoring case when ignoreCase is set). Links call clickSpan("1", url) when a listener is given.
     */
    public static void identifySearchExpression(Context context, View textView, String value, int align, float scale,
                                                boolean ignoreCase, String keyword, IClickSpanListener listener, int color) {
        if (!(textView instanceof TextView)) {
            return;
        }
        String text = value == null ? "" : value;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        boolean clickable = applyClickSpans(builder, text, false, listener, 0);
        if (!TextUtils.isEmpty(keyword)) {
            String haystack = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
            String needle = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
            int from = 0;
            int index;
            while ((index = haystack.indexOf(needle, from)) >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), index, index + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = index + needle.length();
            }
        }
        show((TextView) textView, builder, clickable);
    }

    /** Emoji are Unicode characters, so there is nothing to replace in the editable text. */
    public static void replaceEmoticons(Context context, Spannable editable, int start, int count) {
    }

    private static boolean applyClickSpans(SpannableStringBuilder builder, final String text, boolean textClickable,
                                           final IClickSpanListener listener, final int linkColor) {
        if (listener == null) {
            return false;
        }
        boolean any = false;
        int plainStart = 0;
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            if (textClickable && matcher.start() > plainStart) {
                builder.setSpan(new TextSpan(listener, text), plainStart, matcher.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String link = matcher.group();
            final String url = link.regionMatches(true, 0, "www.", 0, 4) ? "http://" + link : link;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.clickSpan("1", url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    if (linkColor != 0) {
                        ds.setColor(linkColor);
                    }
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            plainStart = matcher.end();
            any = true;
        }
        if (textClickable && plainStart < text.length()) {
            builder.setSpan(new TextSpan(listener, text), plainStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            any = true;
        }
        return any;
    }

    private static void show(TextView textView, SpannableStringBuilder text, boolean clickable) {
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(0);
        }
        textView.setText(text);
    }

    private static class TextSpan extends ClickableSpan {
        private final IClickSpanListener listener;
        private final String text;

        TextSpan(IClickSpanListener listener, String text) {
            this.listener = listener;
            this.text = text;
        }

        @Override
        public void onClick(@NonNull View widget) {
            listener.clickSpan("2", text);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Plain text keeps the TextView's own colour.
        }
    }
}
