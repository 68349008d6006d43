/*
 * Extends SpannableStringBuilder with chainable appends that style only the newly added text, span
 * setting that clamps its range into the text, and regex replacement done directly on the builder.
 */
package com.jaltelio.QDReader.readerengine.entity;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterContent2 extends SpannableStringBuilder {

    // append content
    public ChapterContent2 appendHtml(CharSequence source, boolean br, Object... span) {
        // The length before the append marks where the new text starts, so each span covers only
        // that text; e.g. at length 10, appending "ab" spans [10, 12).
        int len = length();
        append(Html.fromHtml(source + (br ? "<br/>" : "")));
        for (Object o : span) {
            setSpan(o, len, length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public ChapterContent2 appendText(CharSequence text) {
        append(text);
        return this;
    }

    public void setSpanSafe(Object span, int start, int end) {
        // Clamps both ends into [0, length()]; a start still past end makes setSpan throw, and
        // that exception is logged instead of propagated.
        int len = length();
        end = Math.min(end, len);
        start = Math.min(start, len);
        start = start < 0 ? 0 : start;
        end = end < 0 ? 0 : end;
        try {
            setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void replaceAllRegex(String regEx, String replacementStr) {
        try {
            if (null == replacementStr) {
                replacementStr = "";
            }
            String __content = toString();
            if (null == __content) {
                return;
            }
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(__content);
            // 将现在的字符串中符合条件的内容全部替换为指定内容。
            int gap = 0;
            while (matcher.find()) {
                int start = matcher.start() - gap;
                int end = matcher.end() - gap;

                if (end >= start) {
                    // 防止需要替换的范围 小于replacementStr则 start~end 范围差可能为负的
                    replace(start, end, replacementStr);
                    gap = gap + end - start - replacementStr.length();
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
