/*
 * Text view for chat-style messages that turns markup in a string into styled, clickable spans.
 * setRichText first rewrites <Action> markup into its inner text, then marks emoji tags, web URLs
 * starting with "http" and runs of 5 to 16 digits on that same SpannableString, and hands clicks
 * on those spans to one TextClickListener. The setText overloads apply only the emoji step. Every
 * constructor applies the theme fonts, and ellipsizeAtLine cuts the text after a given number of
 * lines, waiting for a layout if there is none yet.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.emoji.EmojiBitmapFactory;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextView extends AppCompatTextView
{
    /**
     * Receives clicks from all three clickable span types; each span checks for null, so clicks
     * with no listener set do nothing.
     */
    private TextClickListener listener;

    /**
     * Set by replaceEmojis: true when the text is made only of emoji tags, which includes empty
     * text.
     */
    private boolean onlyEmoji = false;

    public MessageTextView(Context context)
    {
        super(context);
        applyFontStyle();

    }

    public MessageTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFontStyle();
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyFontStyle();
    }

    public void setListener(TextClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * The linkify flag only decides whether LinkMovementMethod is installed; the spans are added
     * either way, but a ClickableSpan gets clicks only through a movement method like that one.
     */
    public void setRichText(String text, boolean linkify)
    {
        if (text == null)
            return;

        try
        {
            // Actions are parsed first because that step removes the markup and builds the final
            // string; the later steps add spans at offsets into that string.
            SpannableString spannable = parseActions(text, linkify);

            replaceEmojis(spannable);
            linkifyUrls(spannable, linkify);
            linkifyNumbers(spannable, linkify);

            super.setText(spannable);
        }
        catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
            // On any failure the raw text, markup included, is shown through the superclass, so it
            // gets no emoji, link or action spans.
            super.setText(text);
        }
    }

    /**
     * Normal text gets the theme's title typeface, if there is one, and 1.1 times line spacing;
     * bold text gets the body typeface and 0.9 times spacing; any other style, such as italic, is
     * left as it is.
     */
    private void applyFontStyle()
    {
        Typeface tf = getTypeface();
        int style = Typeface.NORMAL;
        if (tf != null)
        {
            style = tf.getStyle();
        }
        if (style == Typeface.NORMAL)
        {
            if (ThemeManager.getTitleTypeface() != null)
            {
                setTypeface(ThemeManager.getTitleTypeface());
            }

            setLineSpacing(0, 1.1f);
        }
        else if (style == Typeface.BOLD)
        {
            Typeface typeface = ThemeManager.getBodyTypeface();
            if (typeface != null)
            {
                setTypeface(typeface);
            }
            setLineSpacing(0, 0.9f);
        }
    }

    /**
     * A String argument picks this overload rather than the framework's setText; null is ignored,
     * and the text gets emoji spans but no links or actions.
     */
    public void setText(String text)
    {
        if (text != null)
        {
            SpannableString spannable = new SpannableString(text);
            setText(spannable);
        }
    }

    public void setText(SpannableString spannable)
    {
        if (spannable != null)
        {
            replaceEmojis(spannable);
            super.setText(spannable);
        }
    }

    /**
     * Tags are 1-based: emojiTag(0) is "[fn=1]" and goes with emoji bitmap 1. The closing bracket
     * keeps "[fn=1]" from matching inside "[fn=10]".
     */
    private String emojiTag(int i)
    {
        return "[fn=" + (i + 1) + "]";
    }

    /**
     * Checks tags 1 to 60 in turn; every occurrence of a tag gets its own EmojiSpan over the tag's
     * characters, so the tag text stays in the string but is drawn as the image.
     */
    private void replaceEmojis(SpannableString spannable)
    {
        String text = spannable.toString();
        String stripped = new String(text);
        // Emoji images take their size from the text size at this moment, so a text size change
        // should come before the text is set.
        int textSize = (int) getPaint().getTextSize();

        int emojiCount = 60;

        for (int i = 0; i < emojiCount; i++)
        {
            String regex = emojiTag(i);
            if (text.contains(regex))
            {
                int start = text.indexOf(emojiTag(i));
                do
                {
                    Bitmap bitmap = EmojiBitmapFactory.loadEmoji(getContext(), i + 1);
                    BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                    // Bounds are textSize wide and textSize + 2 high, starting 3 pixels down; with
                    // a text size of 30 they run from 0,3 to 30,35.
                    drawable.setBounds(0, 3, textSize, textSize + 5);
                    EmojiSpan span = new EmojiSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    spannable.setSpan(span, start, start + regex.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching from start + 1 finds the next occurrence of the same tag; the loop
                    // ends when indexOf returns -1.
                    start = text.indexOf(regex, start + 1);
                    // Removes every copy of the tag at once, so later passes of the loop find
                    // nothing left to remove.
                    stripped = stripped.replace(regex, "");
                } while (start != -1);
            }
        }

        if (stripped.length() == 0)
        {
            onlyEmoji = true;
        }
        else
        {
            onlyEmoji = false;
        }
    }

    /**
     * Keeps only Patterns.WEB_URL matches that begin with "http", then adds a UrlSpan for each one
     * where indexOf finds its text.
     */
    private void linkifyUrls(SpannableString content, boolean isResend)
    {
        ArrayList<String> result = new ArrayList<String>();
        String contentStr = content.toString();
        Matcher matcher1 = Patterns.WEB_URL.matcher(contentStr);
        while (matcher1.find())
        {
            String urlStr = matcher1.group();
            if (urlStr.startsWith("http"))
            {
                result.add(urlStr);
            }
        }

        if (result.size() > 0 && isResend)
        {
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
        for (String str : result)
        {
            int start = contentStr.indexOf(str);
            UrlSpan urlSpan = new UrlSpan(str);
            content.setSpan(urlSpan, start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Collects runs of 5 to 16 digits, then visits every occurrence of each run in the text and
     * adds a span only where the neighbour checks below pass.
     */
    private void linkifyNumbers(SpannableString content, boolean isResend)
    {
        ArrayList<String> result = new ArrayList<String>();
        String contentStr = content.toString();
        Matcher matcher1 = Pattern.compile("\\d+").matcher(contentStr);
        while (matcher1.find())
        {
            String numberStr = matcher1.group();
            if (numberStr.length() > 16 || numberStr.length() < 5)
            {
                continue;
            }
            result.add(numberStr);
        }

        if (result.size() > 0 && isResend)
        {
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
        for (String str : result)
        {
            int position = contentStr.indexOf(str);
            boolean caseA;
            boolean caseB;
            do
            {
                caseA = true;
                caseB = true;
                // only link numbers that are not directly followed or preceded by another digit
                if (position == 0)
                {
                    try
                    {
                        // Parsing the run plus the next character succeeds only when that
                        // character continues the number; at the end of the string substring
                        // throws, so the check passes.
                        Integer.parseInt(contentStr.substring(position, position + str.length() + 1));
                        caseB = false;
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    try
                    {
                        Integer.parseInt(contentStr.substring(position, position + str.length() + 1));
                        caseA = false;
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        // Same test with the character before the run. Example: in "call 12345
                        // now", neither " 12345" nor "12345 " parses, so the run is linked.
                        Integer.parseInt(contentStr.substring(position - 1, position + str.length()));
                        caseB = false;
                    }
                    catch (Exception e)
                    {
                    }
                }
                if (caseA && caseB)
                {
                    NumberSpan span = new NumberSpan(str);
                    content.setSpan(span, position, position + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching from position + 1 also finds the run inside longer digit strings; the
                // checks above decide whether those get a span.
                position = contentStr.indexOf(str, position + 1);
            } while (position != -1);
        }
    }

    /**
     * Each <Action uri="...">label</Action> becomes just its label, with an ActionSpan that
     * carries the uri. Offsets are taken in the text after the earlier replacements, so they match
     * the final string: "a<Action uri="x">go</Action>b" becomes "agob" with a span from 1 to 3.
     */
    private SpannableString parseActions(String text, boolean isResend)
    {
        ArrayList<String> action = new ArrayList<String>();
        ArrayList<String> uri = new ArrayList<String>();
        ArrayList<Integer> startIndex = new ArrayList<Integer>();

        // The matcher keeps scanning the original string even though text is reassigned inside the
        // loop.
        Matcher matcher = Pattern.compile("<Action uri=\"([\\s\\S]+?)\">([\\s\\S]+?)</Action>").matcher(text);
        while (matcher.find())
        {
            String actionStr = matcher.group(2);
            String uriStr = matcher.group();

            uri.add(matcher.group(1));
            startIndex.add(text.indexOf(uriStr));

            text = text.replace(uriStr, actionStr);
            action.add(actionStr);
        }

        if (action.size() > 0 && isResend)
        {
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }

        SpannableString spannable = new SpannableString(text);

        for (int i = 0, size = action.size(); i < size; i++)
        {
            String target = action.get(i);
            ActionSpan span = new ActionSpan(uri.get(i));
            int start = startIndex.get(i);
            spannable.setSpan(span, start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * line is the number of lines to keep. With no layout yet, getLineCount() is 0, so the cut is
     * posted to the message queue to run after the view is laid out.
     */
    public void ellipsizeAtLine(final int line)
    {
        try
        {
            int lineCount = getLineCount();

            if (lineCount > 0)
            {
                truncateAtLine(line);
            }
            else
            {
                post(new Runnable()
                {
                    public void run()
                    {
                        truncateAtLine(line);
                    }
                });
            }
        }
        catch (Exception exception)
        {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    private void truncateAtLine(final int line)
    {
        if (this.getLineCount() > line)
        {
            int lineEnd = this.getLayout().getLineEnd(line - 1);
            lineEnd = lineEnd - 3;

            CharSequence text = this.getText();
            int textLen = text == null ? 0 : text.length();

            if (lineEnd > 0 && lineEnd < textLen)
            {
                // Concatenation gives a String, so this goes through setText(String): the kept
                // text gets emoji spans again, but links and actions are not rebuilt.
                this.setText(text.subSequence(0, lineEnd) + "...");
            }
        }
    }

    /**
     * Draws its drawable itself instead of using ImageSpan's drawing, so its vertical position
     * comes from the line's top and bottom.
     */
    public class EmojiSpan extends ImageSpan
    {
        Drawable drawable;

        public EmojiSpan(Drawable d, int verticalAlignment)
        {
            super(d, verticalAlignment);
            drawable = d;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
        {
            try
            {
                // restore undoes the translate, so whatever is drawn after this span uses the
                // unshifted canvas.
                canvas.save();
                int transY = bottom - drawable.getBounds().bottom;
                // baseline-aligned emojis are centred vertically within the line
                if (mVerticalAlignment == ImageSpan.ALIGN_BASELINE)
                {
                    // Example: top 0, bottom 40 and bounds from 3 to 35 give 20 - 16 = 4, so the
                    // canvas is shifted down 4 before the drawable draws at its own bounds.
                    transY = (bottom - top) / 2 + top - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
                }
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            }
            catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    private class UrlSpan extends ClickableSpan
    {
        private String text;

        UrlSpan(String text)
        {
            this.text = text;
        }

        public void onClick(View tv)
        {
            if (listener != null)
                listener.onUrlClick(text);
        }

        /**
         * Sets only the colour and does not call super, so ClickableSpan's default link colour and
         * underline are not applied; all three span types use this same colour.
         */
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(0xFF6F88BF);
        }
    }

    private class NumberSpan extends ClickableSpan
    {
        private String text;

        NumberSpan(String text)
        {
            this.text = text;
        }

        public void onClick(View tv)
        {
            if (listener != null)
                listener.onNumberClick(text);
        }

        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(0xFF6F88BF);
        }
    }

    private class ActionSpan extends ClickableSpan
    {
        private String uri;

        ActionSpan(String uri)
        {
            this.uri = uri;
        }

        public void onClick(View tv)
        {
            if (listener != null)
                listener.onActionClick(uri);
        }

        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(0xFF6F88BF);
        }
    }

    /**
     * The callbacks receive, in order, the matched URL, the digit string, and the uri taken from
     * the Action markup.
     */
    public interface TextClickListener
    {
        void onUrlClick(String text);

        void onNumberClick(String num);

        void onActionClick(String uri);
    }
}
