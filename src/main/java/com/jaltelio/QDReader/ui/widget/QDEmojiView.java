/*
 * Shows emoji as a swipeable set of grids and writes them into a bound EditText as "[fn=N]" text
 * tags, each covered by an image span. Setup builds one GridView and adapter per emoji group, and
 * pages through them in a pager whose page-change listener moves the dot indicator and records the
 * current page. A grid click looks up the item in the current page's adapter: a positive code
 * inserts a tag, and any other code deletes backward. bindEditText must be called before clicks or
 * setEditText have any effect; it also routes the hardware delete key to the same tag-aware
 * deletion.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.push.VerticalImageSpan;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.customerview.LeadingPointView;
import com.jaltelio.QDReader.framework.widget.emoji.EmojiBitmapFactory;
import com.jaltelio.QDReader.framework.widget.emoji.EmojiItem;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.EmojiGridAdapter;
import com.jaltelio.QDReader.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class QDEmojiView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * One list of items per pager page; the grid views and adapters below are built in the same
     * order, so index i in each refers to the same page.
     */
    private List<List<EmojiItem>> emojiGroups;
    private EmojiBitmapFactory emojiManager;
    private ArrayList<View> gridViews;
    private List<EmojiGridAdapter> gridAdapters;

    private QDViewPager viewPager;
    private LeadingPointView cursorView;

    /**
     * Set by the page-change listener and read by onItemClick to choose which adapter a clicked
     * position belongs to.
     */
    private int currentPage = 0;
    private int columnCount = 7;

    /**
     * While true, each insert or delete first moves the cursor to the end of the text, ignoring
     * where it was.
     */
    private boolean selectionFollowsEnd = true;
    /**
     * Zero or a negative value means no length limit for inserts.
     */
    private int maxLength = 0;

    /**
     * Stays null until bindEditText is called; click handling and setEditText check for it and do
     * nothing without it.
     */
    private EditText editText;

    private Context context;

    public QDEmojiView(Context context) {
        super(context);
        setup(context);
    }

    public QDEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);

    }

    public QDEmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
        this.editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only key-down is handled, so one press deletes once; returning true when a
                    // whole tag was removed consumes the event, while false lets the EditText run
                    // its own single-character backspace.
                    return QDEmojiView.this.deleteEmoji(false);
                }
                return false;
            }
        });
    }

    private void setup(Context context) {
        this.context = context;
        emojiManager = new EmojiBitmapFactory();
        emojiGroups = emojiManager.getPages();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.emoji_view_layout, this, true);
        viewPager = (QDViewPager) this.findViewById(R.id.emoji_viewpager);
        cursorView = (LeadingPointView) findViewById(R.id.emoji_cursor);

        buildGridViews();

        setupCursor();

        setupViewPager();

    }

    private void buildGridViews() {
        gridViews = new ArrayList<View>();

        try {
            gridAdapters = new ArrayList<EmojiGridAdapter>();
            // With no groups the pager gets no pages and the grids stay empty.
            if (emojiGroups != null && emojiGroups.size() > 0) {
                for (int i = 0; i < emojiGroups.size(); i++) {
                    GridView gridView = new GridView(context);
                    EmojiGridAdapter adapter = new EmojiGridAdapter(context, emojiGroups.get(i));
                    gridView.setAdapter(adapter);
                    gridAdapters.add(adapter);
                    gridView.setOnItemClickListener(this);
                    gridView.setNumColumns(columnCount);
                    gridView.setBackgroundColor(Color.TRANSPARENT);
                    gridView.setHorizontalSpacing(DensityUtil.dpToPx(5.0F));
                    gridView.setVerticalSpacing(DensityUtil.dpToPx(5.0F));
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gridView.setCacheColorHint(0);
                    gridView.setPadding(5, 0, 5, 0);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    gridView.setGravity(Gravity.CENTER);

                    gridViews.add(gridView);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void updateCursor(int index) {
        cursorView.setPosition(index);
    }

    private void setupCursor() {
        cursorView.init(0, 3);
        cursorView.setColors(R.color.small_dots, R.color.intro_cursor_unselected);
        cursorView.setDimensions(4, 3);
    }

    private void setupViewPager() {
        viewPager.setAdapter(new ViewPagerAdapter(gridViews));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                updateCursor(index);
                // Must be kept in step with the shown page, or clicks would resolve positions
                // against another page's items.
                currentPage = index;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setEditTouched(boolean touched) {
        // A touch means the user placed the cursor, so inserts and deletes respect that position
        // instead of jumping to the end.
        selectionFollowsEnd = !touched;
    }

    public boolean getEditTouched() {
        return !selectionFollowsEnd;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Replaces the whole text with a spanned copy, so tags typed or restored as plain text are
     * shown as images.
     */
    public void setEditText(String text) {
        if (editText != null && text != null) {
            SpannableString spanned = new SpannableString(text);
            applyEmojiSpans(spanned);

            editText.setText(spanned);
        }
    }

    /**
     * Maps a zero-based index to its one-based tag, e.g. 0 gives "[fn=1]".
     */
    private String emojiTag(int i) {
        return "[fn=" + (i + 1) + "]";
    }

    private void applyEmojiSpans(SpannableString spanned) {
        if (editText == null)
            return;

        String text = spanned.toString();
        Bitmap bitmap;
        VerticalImageSpan span;
        BitmapDrawable drawable;

        int size = (int) editText.getPaint().getTextSize();
        // Only tags for codes 1 to 60 receive image spans here; other tags stay as plain text.
        for (int f = 0; f < 60; f++) {
            // The closing bracket keeps matches exact: "[fn=1]" is not found inside "[fn=12]".
            if (text.contains(emojiTag(f))) {
                int tagPosition = text.indexOf(emojiTag(f));
                do {
                    // A new drawable and span is made for each occurrence because one span object
                    // can be attached to only one range of a Spannable.
                    bitmap = EmojiBitmapFactory.loadEmoji(getContext(), f + 1);
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    // Sizes the image from the EditText's text size, with the top at 3 and the
                    // bottom at size plus 5.
                    drawable.setBounds(0, 3, size, size + 5);
                    span = new VerticalImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    spanned
                            .setSpan(span, tagPosition, tagPosition + emojiTag(f).length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // Searching from one past the last hit finds the next occurrence; the loop
                    // ends when indexOf returns -1.
                    tagPosition = text.indexOf(emojiTag(f), tagPosition + 1);
                } while (tagPosition != -1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText != null) {
            Logger.d("开始：" + editText.getEditableText().toString());
            EmojiItem emjoiItem = (EmojiItem) gridAdapters.get(currentPage).getItem(position);
            // Items with a code of zero or less act as the grid's delete key.
            if (emjoiItem.code > 0) {
                insertEmoji(emjoiItem);
            } else {
                deleteEmoji(true);
            }
            Logger.d("结束：" + editText.getEditableText().toString());
        }
    }

    private void insertEmoji(EmojiItem emoji) {
        editText.requestFocus();
        editText.requestFocusFromTouch();

        Editable editable = editText.getEditableText();

        // Moving the cursor to the end makes the insert below append.
        if (selectionFollowsEnd) {
            editText.setSelection(editable.length());
        }

        int location = editText.getSelectionStart();

        Bitmap bitmap = EmojiBitmapFactory.loadEmoji(context, emoji.code);
        int size = (int) editText.getPaint().getTextSize();
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 3, size, size + 5);
        VerticalImageSpan span = new VerticalImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

        // The tag is stored as text so the content keeps its emoji after the spans are dropped,
        // and setEditText can rebuild them.
        String s = "[fn=" + emoji.code + "]";
        SpannableString spannable = new SpannableString(s);
        // The span end equals the tag length, which is four characters of "[fn=" plus the digits
        // plus "]": code 7 gives "[fn=7]" (6), and code 42 gives "[fn=42]" (7).
        if (emoji.code < 10) {
            spannable.setSpan(span, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (emoji.code >= 10 && emoji.code < 100) {
            spannable.setSpan(span, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(span, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // An insert that would push the text past maxLength is dropped silently, e.g. with limit
        // 20 and 15 characters present a 7-character tag is not added.
        if (maxLength <= 0 || editable.length() + spannable.length() <= maxLength) {
            // A cursor that is missing (negative) or at the end appends; any other position
            // inserts there.
            if (location < 0 || location >= editable.length()) {
                editable.append(spannable);
            } else {
                editable.insert(location, spannable);
            }
        }
    }

    // Deletes a whole "[fn=N]" tag before the cursor; returns true when a tag was removed.
    private boolean deleteEmoji(boolean begin) {
        // Stays false on every path except a removed tag, including when an exception is caught
        // and logged.
        boolean isEmoji = false;
        try {
            editText.requestFocus();
            editText.requestFocusFromTouch();

            Editable editable = editText.getEditableText();

            if (selectionFollowsEnd) {
                editText.setSelection(editable.length());
            }

            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            String text = editable.toString();

            if (start > 0 && start == end) {
                // A whole "[fn=N]" tag just before the cursor is removed at once; any other
                // character before the cursor is deleted singly.
                int index = text.substring(0, start).lastIndexOf("[");
                // With no "[" before the cursor the range starts at 0; the pattern then fails
                // because the text cannot begin with a tag.
                if (index < 0)
                    index = 0;
                // Example: in "hi[fn=12]" with the cursor at 9, index is 2, "[fn=12]" matches, and
                // characters 2 to 9 are removed, leaving the cursor at 2.
                if ("]".equals(text.substring(start - 1, start))
                        && text.substring(index, start).matches("\\[fn=\\d+\\]")) {
                    editable.delete(index, start);
                    // Rebuilding from the plain text re-applies spans to the tags that remain; the
                    // cursor is then restored to where the removed tag began.
                    setEditText(editable.toString());
                    editText.setSelection(index);

                    isEmoji = true;
                } else if (begin) {
                    // Only the grid's delete item passes true, so it acts like a backspace key
                    // press; from the key listener, false leaves the deletion to the EditText
                    // itself.
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            } else {
                // Removes a selected range in either direction; when the cursor sits at 0 with no
                // selection the range is empty and nothing changes.
                editable.delete(Math.min(start, end), Math.max(start, end));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return isEmoji;
    }
}
