/*
 * Demonstrates the multi-type book cell by letting four radio groups switch parts of one static
 * layout on and off. onCreate finds the groups and the views they control, registers this activity
 * as the listener of each group, then checks a default button in each. Any change in any group
 * goes to onCheckedChanged. That method reads the current index of all four groups and passes them
 * to updateLayoutState. The whole cell state is therefore reapplied from the four selections, not
 * just the part belonging to the group that changed.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.QDFlowRadioGroup;
import com.jaltelio.QDReader.util.BitmapSpan;

import java.util.HashMap;

/***
 * 多类型-书
 */

public class QDComponentListMultiBookActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Each group drives one switch in updateLayoutState, in this order: cover style, description
     * style, quote block, and bottom action area.
     */
    private QDFlowRadioGroup topRadioGroup;
    private QDFlowRadioGroup pingLunRadioGroup;
    private QDFlowRadioGroup yinYongRadioGroup;
    private QDFlowRadioGroup caoZuoRadioGroup;

    private LinearLayout quoteLayout;//引用内容
    private LinearLayout bottomBookListLayout;//底部书单
    private LinearLayout creatorActionLayout;//作者操作option
    private LinearLayout actionLayout;//操作option

    private ImageView coverImage;

    private TextView otherText;
    private TextView descText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.activity_component_list_multi_book);
        setTitle("多类型(书)");
        setSubTitle("Multi-Type(Book)");

        topRadioGroup = (QDFlowRadioGroup) findViewById(R.id.rabTop);
        pingLunRadioGroup = (QDFlowRadioGroup) findViewById(R.id.rabPingLun);
        yinYongRadioGroup = (QDFlowRadioGroup) findViewById(R.id.rabYinYong);
        caoZuoRadioGroup = (QDFlowRadioGroup) findViewById(R.id.rabCaoZuo);

        quoteLayout = (LinearLayout) findViewById(R.id.yinYongLayout);
        bottomBookListLayout = (LinearLayout) findViewById(R.id.bookListBottomView);
        creatorActionLayout = (LinearLayout) findViewById(R.id.layoutCreatorActionOption);
        actionLayout = (LinearLayout) findViewById(R.id.layoutActionOption);

        coverImage = (ImageView) findViewById(R.id.ivCover);

        otherText = (TextView) findViewById(R.id.tvOther);
        descText = (TextView) findViewById(R.id.tvDes);

        // Listeners are attached before the default selections below, so those check calls can
        // reach onCheckedChanged and set up the initial layout.
        topRadioGroup.setOnCheckedChangeListener(this);
        pingLunRadioGroup.setOnCheckedChangeListener(this);
        yinYongRadioGroup.setOnCheckedChangeListener(this);
        caoZuoRadioGroup.setOnCheckedChangeListener(this);

        topRadioGroup.check(R.id.rbTop1);
        pingLunRadioGroup.check(R.id.rbPingLun1);
        yinYongRadioGroup.check(R.id.rbYinYong2);
        caoZuoRadioGroup.check(R.id.rbCaoZuo2);
        withParams(this, new HashMap<String, Object>());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group and checkedId arguments are not used; because all four indices are read, the
        // result is the same whichever group fired.
        updateLayoutState(topRadioGroup.getCheckedRadioButtonIndex(), pingLunRadioGroup.getCheckedRadioButtonIndex(), yinYongRadioGroup.getCheckedRadioButtonIndex(),
                caoZuoRadioGroup.getCheckedRadioButtonIndex());
    }

    private void updateLayoutState(int topRadioButtonIndex, int pingLunRadioButtonIndex, int yinYongRadioButtonIndex, int caoZuoRadioButtonIndex) {
        // Cases 0 and 2 both use a 42x56 dp book cover and differ only in showing otherText, while
        // case 1 uses a 56x56 dp square audio cover. The size is written into the existing layout
        // params before the cover is loaded.
        switch (topRadioButtonIndex) {
            case 0:
                otherText.setVisibility(View.GONE);
                coverImage.getLayoutParams().height = dpToPx(56.0F);
                coverImage.getLayoutParams().width = dpToPx(42.0F);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, 1209977L, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                break;
            case 1:
                otherText.setVisibility(View.GONE);
                coverImage.getLayoutParams().height = dpToPx(56.0F);
                coverImage.getLayoutParams().width = dpToPx(56.0F);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE, 8159970304288701L, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                break;
            case 2:
                otherText.setVisibility(View.VISIBLE);
                coverImage.getLayoutParams().height = dpToPx(56.0F);
                coverImage.getLayoutParams().width = dpToPx(42.0F);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, 1209977L, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                break;
            default:
                break;
        }

        // This switch has no default branch, so any index other than 0 or 1, such as -1 when
        // nothing is checked, leaves descText as it was.
        switch (pingLunRadioButtonIndex) {
            case 0:
                descText.setText("在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾。");
                break;
            case 1:
                // Case 1 adds no extra text; the BitmapSpan covers characters 0 to 1, so it sits
                // over the first character of the same sentence used in case 0.
                SpannableStringBuilder mBalanceSsb = new SpannableStringBuilder();
                Bitmap listenIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.v7_ic_xiayinhao_huise);
                BitmapSpan listenIconSpan = new BitmapSpan(this, listenIconBitmap);
                mBalanceSsb.append("在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾。");
                mBalanceSsb.setSpan(listenIconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                descText.setText(mBalanceSsb);
                break;
        }

        // As above, an index outside 0 and 1 leaves the quote block's visibility unchanged.
        switch (yinYongRadioButtonIndex) {
            case 0:
                quoteLayout.setVisibility(View.GONE);
                break;
            case 1:
                quoteLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Cases 0 and 1 touch only bottomBookListLayout, so actionLayout and creatorActionLayout
        // keep whatever case 2 or 3 set last. For example, choosing index 3 and then index 1
        // leaves creatorActionLayout visible and actionLayout gone.
        switch (caoZuoRadioButtonIndex) {
            case 0:
                bottomBookListLayout.setVisibility(View.GONE);
                break;
            case 1:
                bottomBookListLayout.setVisibility(View.VISIBLE);
                break;
            // Cases 2 and 3 each show exactly one of the two action rows and hide the other.
            case 2:
                bottomBookListLayout.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                creatorActionLayout.setVisibility(View.GONE);
                break;
            case 3:
                bottomBookListLayout.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                creatorActionLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
