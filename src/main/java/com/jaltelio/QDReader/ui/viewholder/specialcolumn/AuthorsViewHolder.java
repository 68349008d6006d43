/*
 * Builds a horizontal strip of at most three author cards inside the autherViews LinearLayout and
 * wires the header to an author list screen. The constructor looks up views from rootView and
 * keeps its Context. Later code casts that Context to Activity or BaseActivity to start screens
 * for result, so the holder needs an activity-backed view. setAuthors clears and rebuilds the
 * strip on every call: it sizes each card from the screen width, binds one SpecialDiaristItem per
 * card and attaches a click that opens that author's column page.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.comic.screenshot.a.ScreenDimens;
import com.jaltelio.QDReader.component.entity.SpecialDiaristItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDHomePageColumnsActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnAuthersActivity;
import com.jaltelio.QDReader.ui.view.SpecialColumnSqAuthersView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AuthorsViewHolder extends BaseViewHolder {

    LinearLayout authorsLayout;
    View titleLayout;
    View rootView;
    Context context;

    public AuthorsViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        context = rootView.getContext();
        authorsLayout = (LinearLayout) rootView.findViewById(R.id.autherViews);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        // Uses request code 1031, the same code the author cards use below, and needs the view's
        // context to be an Activity for the cast.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpecialColumnAuthersActivity.class);
                ((Activity) context).startActivityForResult(intent, 1031);
            }
        });
    }

    public void setAuthors(ArrayList<SpecialDiaristItem> authors) {
        if (authorsLayout != null) {
            // Clearing first keeps a rebind from appending cards to the ones from an earlier call;
            // a null list leaves the strip empty.
            authorsLayout.removeAllViews();
            if (authors != null) {
                // Caps the strip at three cards, e.g. five authors give three cards and two
                // authors give two.
                int count = authors.size() > 3 ? 3 : authors.size();
                for (int i = 0; i < count; i++) {
                    SpecialColumnSqAuthersView view = new SpecialColumnSqAuthersView(context);
                    // Three cards share the width left after 64dp of margins (16+8, 8+8, 8+16
                    // below). For example, 1080px at density 3 gives (1080 - 4*48) / 3 = 296px
                    // wide, and (int)(296 * 1.375) = 407px tall is passed to setItemWidth.
                    int itemWidth = (ScreenDimens.getScreenWidth() - DensityUtil.dpToPx(16.0f) * 4) / 3;
                    int itemHeight = (int) (itemWidth * 1.375);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i == 0) {
                        lp.rightMargin = DensityUtil.dpToPx(8.0f);
                        lp.leftMargin = DensityUtil.dpToPx(16.0f);
                    } else if (i == 1) {
                        lp.rightMargin = DensityUtil.dpToPx(8.0f);
                        lp.leftMargin = DensityUtil.dpToPx(8.0f);
                    } else if (i == 2) {
                        lp.rightMargin = DensityUtil.dpToPx(16.0f);
                        lp.leftMargin = DensityUtil.dpToPx(8.0f);
                    }

                    view.setLayoutParams(lp);
                    view.setItemWidth(itemWidth, itemHeight);
                    view.bindData(authors.get(i));
                    // Captured per iteration so each card's click uses its own author; the extras
                    // carry that author's user id, column count and nickname.
                    final SpecialDiaristItem diarist = authors.get(i);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (diarist != null) {
                                Intent intent = new Intent(context, QDHomePageColumnsActivity.class);
                                intent.putExtra("UserId", diarist.userId);
                                intent.putExtra("Count", diarist.columnCount);
                                intent.putExtra("UserName", diarist.nickName);
                                ((BaseActivity)context).startActivityForResult(intent, 1031);
                            }
                        }
                    });
                    authorsLayout.addView(view);
                }
            }
        }
    }
}
