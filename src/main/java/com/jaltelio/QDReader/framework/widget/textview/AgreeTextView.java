/*
 * Shows a check box followed by text that flows around it. The first part sits beside the box in
 * suggestText, and the rest goes on a second line in expendText, indented past the box.
 * findSplitIndex measures the text one character at a time against the width left beside the check
 * box to pick the break. applyText then colours the parts with HTML font tags: grey for plain text
 * and red from a 《 mark onward.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.R;

public class AgreeTextView extends LinearLayout {

    private TextView suggestText;
    private TextView expendText;
    private LayoutInflater inflater;
    private String text;
    /**
     * Break position used by the last applyText. Only values strictly inside the text split it.
     */
    private int splitIndex;
    private CheckBox agreeCheckBox;
    private float checkBoxWidth;
    private float availableWidth;
    private View rootView;

    public AgreeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        inflateViews();
    }

    private void applyText() {
        // 计算全文 Text width，判断是否需要分为两段，如果需要分：
        // 1）、计算截断字符串
        // 2）、换行字符
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dip2px(5.0F), 0, 0, 0);
        suggestText.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Indents the second line by the check box width plus 5dp and pulls it up 5dp. Before the
        // first measure pass the box width reads 0.
        params2.setMargins(agreeCheckBox.getMeasuredWidth() + DensityUtil.dip2px(5.0F), -DensityUtil.dip2px(5.0F), 0, 0);
        expendText.setLayoutParams(params2);

        // A return of -1 or 0 keeps everything on one line in suggestText.
        splitIndex = findSplitIndex(text);
        if (splitIndex > 0 && splitIndex < text.length()) {
            String firstStr = text.substring(0, splitIndex);
            // Splits the first part at its last 《: "see 《Book" gives grey "see " and red "《Book".
            if (firstStr.contains("《")) {
                int bookI = firstStr.lastIndexOf("《");
                if (firstStr.contains("》")) {
                    int bookI2 = firstStr.lastIndexOf("》");
                    // Grey before the last 《, red from 《 to the end of the first part.
                    Spanned s1 = Html.fromHtml("<font color='#999999'>" + firstStr.substring(0, bookI) + "</font>" + "<font color='#cb0b3e'>" + firstStr.substring(bookI, firstStr.length()) + "</font>");
                    suggestText.setText(s1);
                    expendText.setVisibility(View.INVISIBLE);
                } else {
                    Spanned s1 = Html.fromHtml("<font color='#999999'>" + firstStr.substring(0, bookI) + "</font>" + "<font color='#cb0b3e'>" + firstStr.substring(bookI, firstStr.length()) + "</font>");
                    suggestText.setText(s1);
                }
            } else {
                suggestText.setText(Html.fromHtml("<font color='#999999'>" + firstStr + "</font>"));
            }

            expendText.setVisibility(View.VISIBLE);
            //            此处逻辑要分两种情况 处理，一是text的长度超出checkbox后又一行展示的，一种是有《》的
            //            首先拿到要分行的字符位置
            String secondStr = text.substring(splitIndex, text.length());
            // A second part containing 《 is shown uncoloured. One with only 》, such as "》 ends",
            // is all red.
            if (secondStr.contains("《")) {
                expendText.setText(secondStr);
            } else if (secondStr.contains("》")) {
                Spanned s2 = Html.fromHtml("<font color='#cb0b3e'>" + secondStr + "</font>");
                expendText.setText(s2);
            } else {
                expendText.setText(secondStr);
            }
        } else {
            // Grey before the last 《 and red from it on; text without 《 is all grey.
            int bookI = text.contains("《") ? text.lastIndexOf("《") : text.length();
            Spanned s1 = Html.fromHtml("<font color='#999999'>" + text.substring(0, bookI) + "</font>" + "<font color='#cb0b3e'>" + text.substring(bookI, text.length()) + "</font>");
            suggestText.setText(s1);
        }
    }

    private void inflateViews() {
        setOrientation(VERTICAL);
        rootView =  inflater.inflate(R.layout.agreeview_layout, null);
        suggestText = (TextView) rootView.findViewById(R.id.suggesttext);
        expendText = (TextView) rootView.findViewById(R.id.expendtext);
        agreeCheckBox = (CheckBox)rootView.findViewById(R.id.agree_checkbox);
        agreeCheckBox.setChecked(true);
        addView(rootView);
    }

    public void setText(String text) {
        this.text = text;
        applyText();
    }

    private int findSplitIndex(String s) {
        checkBoxWidth = agreeCheckBox.getMeasuredWidth();
        // Before the first measure both widths are 0, so availableWidth is -5dp and the method
        // returns -1.
        availableWidth = rootView.getMeasuredWidth() - checkBoxWidth - DensityUtil.dip2px(5.0F);
        if (availableWidth < 0) return -1;
        float w = 0;
        if (s != null) {
            String rightStr = "";
            // 将String转换成一个数组
            char ch[] = s.toCharArray();
            int index = -1;
            // 找到累计宽度恰好超出可用宽度的字符位置
            for (int i = 0; i < ch.length; i++) {
                // 测量出截取的字符的尺寸
                float tempW = suggestText.getPaint().measureText(ch, i, 1);
                // 如果截取的尺寸的总和超出可用宽度
                w = w + tempW;
                // Stops at the first character after which the space left is narrower than that
                // character. With 100px available and 30px characters: i=2 gives w=90, and 10 <
                // 30, so index is 2.
                if (availableWidth - w < tempW) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                for (int j = index; j < ch.length; j++) {
                    rightStr = rightStr + ch[j];
                }
            }
            // 左边文字至少也要2个
            if (index > 0) {
                // 右边文字的长度至少要大于1
                if (index == ch.length - 2) return -1;
                // The overflow character stays on the first line. In the example, 3 characters
                // (90px) sit beside the box.
                return index + 1;
            }
            // The result is -1 when the whole text fits, and 0 when the first character already
            // fills the line; applyText treats both as no split.
            return index;
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The split depends on measured widths, so it is reapplied when a measure pass changes it.
        if (text != null && findSplitIndex(text) != splitIndex) {
            applyText();
            // Measures again so the size reflects the text now in the two lines.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
