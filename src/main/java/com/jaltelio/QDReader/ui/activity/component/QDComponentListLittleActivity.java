/*
 * Demonstrates one small book-cover row whose look is chosen by two flow radio groups. The top
 * group picks the cover shape and image, and the bottom group picks the accessory on the right.
 * Both listeners read the checked index of each group and pass the pair to updateViews, so each
 * redraw uses the current choice of both groups. updateViews changes the views in place, and
 * settings that one case does not touch are kept from earlier selections. onCreate makes an
 * initial selection in each group, which runs the same update path.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.QDFlowRadioGroup;

import java.util.HashMap;

public class QDComponentListLittleActivity extends BaseActivity
{
    private ImageView coverImage;
    private LinearLayout addShelfLayout;
    private RelativeLayout deleteLayout;
    private TextView rightText;

    /**
     * Top group picks cover style, index 0 or 1; bottom group picks the right-side accessory,
     * index 0 to 6.
     */
    private QDFlowRadioGroup topRadioGroup;
    private QDFlowRadioGroup bottomRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);

        setContentView(R.layout.activity_component_list_little);
        setTitle("小书封");
        trackEvent("LittleBookCover", false);

        coverImage = (ImageView) findViewById(R.id.ivCover);
        addShelfLayout = (LinearLayout) findViewById(R.id.addBookShelfLayout);
        deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        rightText = (TextView) findViewById(R.id.tvRight);
        topRadioGroup = (QDFlowRadioGroup) findViewById(R.id.rabTop);
        bottomRadioGroup = (QDFlowRadioGroup) findViewById(R.id.rabBottom);

        // The checked id passed in is ignored; the listener reads the index of both groups because
        // updateViews needs the pair, not just the group that changed.
        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                int topIndex = topRadioGroup.getCheckedRadioButtonIndex();
                int bottomIndex = bottomRadioGroup.getCheckedRadioButtonIndex();
                updateViews(topIndex, bottomIndex);
            }
        });
        bottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                int topIndex = topRadioGroup.getCheckedRadioButtonIndex();
                int bottomIndex = bottomRadioGroup.getCheckedRadioButtonIndex();
                updateViews(topIndex, bottomIndex);
            }
        });

        // Listeners are registered first so these checks trigger them; bottom is checked before
        // top, so the second update is the one that sees a selection made here in both groups.
        bottomRadioGroup.check(R.id.rbBottom4);
        topRadioGroup.check(R.id.rbTop1);

        withParams(this, new HashMap<>());
    }

    /**
     * Applies the cover style for topIndex and the accessory layout for bottomIndex; an index with
     * no matching case leaves that part unchanged, since neither switch has a default.
     */
    private void updateViews(int topIndex, int bottomIndex)
    {
        switch (topIndex)
        {
            case 0:
                // Case 0 gives a 42 by 56 dp portrait book cover, a 3:4 ratio, while case 1 gives
                // a 56 by 56 dp square audio cover, each loaded with the default cover drawable as
                // placeholder.
                coverImage.getLayoutParams().height = dpToPx(56f);
                coverImage.getLayoutParams().width = dpToPx(42f);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, 1209977L, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                break;

            case 1:
                coverImage.getLayoutParams().height = dpToPx(56f);
                coverImage.getLayoutParams().width = dpToPx(56f);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE, 8159970304288701L, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                break;
        }

        // Every case sets the visibility of all three accessory views, so no view stays visible
        // from a previous selection; text color and size are only set in cases 2 and 3 and persist
        // after them.
        switch (bottomIndex)
        {
            case 0:
                addShelfLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;

            case 1:
                addShelfLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText("");
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set to its minimum size first; without them the icon would have zero size.
                Drawable drawableV2 = ContextCompat.getDrawable(this, R.drawable.v7_ic_youjiantou_huise);
                drawableV2.setBounds(0, 0, drawableV2.getMinimumWidth(), drawableV2.getMinimumHeight());
                rightText.setCompoundDrawables(null, null, drawableV2, null);
                break;

            case 2:
                addShelfLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText("描述");
                rightText.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
                // getDimension already returns pixels, so the size is given in COMPLEX_UNIT_PX;
                // the default sp unit would scale it a second time.
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.qd_fontsize_12));
                // Clears any arrow or more icon left from cases 1, 3 or 4.
                rightText.setCompoundDrawables(null, null, null, null);
                break;

            // Same as case 2 but with the arrow icon and the larger 14 font dimension.
            case 3:
                addShelfLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                Drawable drawableV = ContextCompat.getDrawable(this, R.drawable.v7_ic_youjiantou_huise);
                drawableV.setBounds(0, 0, drawableV.getMinimumWidth(), drawableV.getMinimumHeight());
                rightText.setText("描述");
                rightText.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.qd_fontsize_14));
                rightText.setCompoundDrawables(null, null, drawableV, null);
                break;

            case 4:
                addShelfLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText("");
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.v7_ic_gengduo_huise);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rightText.setCompoundDrawables(null, null, drawable, null);
                break;

            // The margin is reset to 0 because case 6 may have set a 36 dp right margin, and the
            // layout params persist between selections; the cast needs the parent of
            // addShelfLayout to be a RelativeLayout.
            case 5:
                deleteLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                addShelfLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)addShelfLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                break;

            // Shows both add-shelf and delete layouts, with the add-shelf layout offset by a 36 dp
            // right margin; the margin is set before the view is made visible.
            case 6:
                ((RelativeLayout.LayoutParams)addShelfLayout.getLayoutParams()).setMargins(0, 0, dpToPx(36f), 0);
                addShelfLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
        }
    }
}
