/*
 * Demonstrates the comment cells. One comment is bound through ChapterCommentViewHolder from a
 * static sample item, and three hand-built variants are written straight into views. The second
 * variant puts a badge before the text; an anonymous ImageSpan subclass draws it, sized from the
 * measured width of a string resource. The third variant colours a reply prefix through an HTML
 * font tag. All the work happens in onCreate.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ChapterCommentItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ChapterCommentViewHolder;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.HashMap;

/***
 * 多类型-评论
 */

public class QDComponentListMultiCommentActivity extends BaseActivity {

    private LinearLayout commentItemLayout;
    private TextView contentText;
    private ImageView userHeadIcon1;
    private TextView userNameText1;
    private TextView labelText1;
    private ImageView userHeadIcon2;
    private TextView userNameText2;
    private TextView labelText2;
    private TextView contentText2;
    private TextView contentText3;

    /**
     * Shared by every instance of the activity and filled once in the static block, so any change
     * made to it carries over to later instances.
     */
    static ChapterCommentItem reviewItem = new ChapterCommentItem();

    static {
        reviewItem.setRefferContent("　　在当地人看来，真正的獒生在野外，可与狮虎为敌，而被人所豢养的不属于真獒。更有一种传说，圣山中有龙獒，数百年能出现一头，力大无穷，可以降魔。");
        reviewItem.setReviewType(2);
        reviewItem.setAgreeAmount(303);
        reviewItem.setContent("一獒战三虎，三獒沉航母，五獒斗上帝，十獒创世纪");
        reviewItem.setCreateTime(1493716440046L);
        reviewItem.setFansLevel("见习");
        reviewItem.setInteractionStatus(1);
        reviewItem.setReviewFrom("Android 客户端");
        reviewItem.setUserHeadIcon("https://images.example/avatar/2/100");
        reviewItem.setReviewId(76714926286307328L);
        reviewItem.setUserId(2933301);
        reviewItem.setUserName("云端旅者");
        reviewItem.setYwGuid(800002933301L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_list_multi_comment);
        setTitle("多类型(评论)");
        setSubTitle("Multi-Type(Comment)");

        commentItemLayout = (LinearLayout) findViewById(R.id.bookItem1);
        userHeadIcon1 = (ImageView) findViewById(R.id.user_head_icon1);
        userHeadIcon2 = (ImageView) findViewById(R.id.user_head_icon2);

        userNameText1 = (TextView) findViewById(R.id.user_name1);
        userNameText2 = (TextView) findViewById(R.id.user_name2);
        labelText1 = (TextView) findViewById(R.id.tvLabel1);
        labelText2 = (TextView) findViewById(R.id.tvLabel2);

        contentText = (TextView) findViewById(R.id.tvContent);
        contentText2 = (TextView) findViewById(R.id.tvContent2);
        contentText3 = (TextView) findViewById(R.id.tvContent3);

        //评论数据
        ChapterCommentViewHolder commentHolder = new ChapterCommentViewHolder(this, commentItemLayout);
        commentHolder.bindData(reviewItem, 0, 0);

        //发表的评论
        GlideLoaderUtil.loadCircle(userHeadIcon1, "https://images.example/avatar/2/100", R.drawable.user_default, R.drawable.user_default);
        userNameText1.setText("云端旅者");
        labelText1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade_radius_2));
        labelText1.setText("粉丝等级");

        GlideLoaderUtil.loadCircle(userHeadIcon2, "https://images.example/avatar/2/100", R.drawable.user_default, R.drawable.user_default);
        userNameText2.setText("云端旅者");
        labelText2.setText("操作");

        contentText.setText("在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾。");
        String tipStr = getString(R.string.dashang);
        Paint p = new Paint();
        // This paint is used only for measuring: at 12 dp it sizes the badge to the tip string and
        // estimates whether the content fits on one line.
        p.setTextSize(DensityUtil.dp2px(12.0F));

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.gradient_f7a90c_fac60c_radius_2_shape);
        // The badge is the measured tip width plus 20 px, giving 10 px of padding on each side,
        // and 16 dp plus 2 px tall. For example, a tip measuring 47.6 px rounds to 48 and gives a
        // 68 px wide badge.
        drawable.setBounds(0, 0, Math.round(p.measureText(tipStr, 0, tipStr.length())) + 20, DensityUtil.dp2px(16.0F) + 2);
        StringBuilder spanStr = new StringBuilder(tipStr);

        // The space separates the badge, whose span covers only the tip characters, from the
        // comment text.
        spanStr.append(" ").append("在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾。");

        String content = "在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾。";
        SpannableString span = new SpannableString(spanStr);
        // Only the plain content is measured, not the tip plus content, and it is compared with
        // the screen width minus 64 dp. A newline counts only when its index is above 0, so one at
        // the very start does not mark the text as multi-line.
        int textWidth = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(64.0F);
        String src = content;
        boolean isMoreThanOneLine = false;
        int len = Math.round(p.measureText(src, 0, src.length()));
        if (len > textWidth || src.indexOf("\n") > 0) {
            isMoreThanOneLine = true;
        }

        // Copied into a final local so the anonymous span class can read it.
        final boolean finalIsMoreThanOneLine = isMoreThanOneLine;
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                // The drawable is drawn first and the tip text goes on top of it in white at 12
                // dp; these settings are made on the paint passed in by the caller.
                super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                paint.setColor(ContextCompat.getColor(QDComponentListMultiCommentActivity.this, R.color.white));
                paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                paint.setTextSize(DensityUtil.dp2px(12.0F));

                float textheight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                float startY;
                if (finalIsMoreThanOneLine) {
                    startY = 0;
                } else {
                    // For a single line the text is centred in the line height. startY is half of
                    // the space left after the font height, and it is subtracted from the baseline
                    // y when positive. Multi-line text keeps startY at 0 and draws on the
                    // baseline.
                    startY = ((bottom - top) - textheight) / 2;
                }

                // Adding 10 to x matches the 10 px left padding built into the badge width above.
                canvas.drawText(text.subSequence(start, end).toString(), x + 10.0F, (startY > 0 ? y - (startY) : y), paint);
            }
        }, 0, tipStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText2.setText(span);

        //第三个评论
        StringBuilder sb = new StringBuilder();
        // The font tag colours only the reply prefix and name; Html.fromHtml turns the tag into
        // spans, and the comment text after it keeps the default colour.
        sb.append("<font color='#5d78c9'>").append(getString(R.string.huifu)).append("@").append("路过的书友").append("：").append("</font>").append("在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾。");
        Spanned spanned = Html.fromHtml(sb.toString());
        SpannableString spannedString = new SpannableString(spanned);
        contentText3.setText(spannedString);

        // Called last, with an empty parameter map, after all views are filled.
        withParams(this, new HashMap<String, Object>());
    }
}
