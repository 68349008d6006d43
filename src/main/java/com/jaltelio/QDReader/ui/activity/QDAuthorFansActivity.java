/*
 * Shows an author's fan-title page, using the fan title and count from the launch intent to fill
 * both the expanded header and a collapsed title bar. As the AppBarLayout collapses, its offset
 * becomes a 0 to 1 fraction that fades in the title bar. At the two ends of that range, it
 * switches the status bar style, the back-arrow icon and pull-to-refresh on the fan list. A scroll
 * listener re-expands the bar when the list comes to rest at its top.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.author.QDFansNamedView;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class QDAuthorFansActivity extends BaseActivity implements View.OnClickListener {

    private TextView fansTv,fansNameTv,backBtn,titleTv,subTitleTv;
    private View alphaView,topTitle;
    private QDFansNamedView fans_list;
    private AppBarLayout appbar;
    private int fansAmount = 0;
    private String fansName = "";
    private String fansNameTip = "";
    private long mAuthorId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v7_homepage_author_fans_activity);
        setImmersive(true);

        // Missing number extras fall back to 0, and the two string extras may be null.
        mAuthorId = getIntent().getLongExtra("AuthorId", 0);
        fansAmount = getIntent().getIntExtra("FansCount", 0);
        fansName = getIntent().getStringExtra("FansTitle");
        fansNameTip = getIntent().getStringExtra("FansTitleHelp");

        // This call binds the views, so it must run before the setText calls below.
        onNoticeClick();

        fansNameTv.setText(fansName);
        fansTv.setText(String.valueOf(fansAmount));
        titleTv.setText(fansName);
        // The count is followed directly by the R.string.ren text.
        subTitleTv.setText(fansAmount + getResources().getString(R.string.ren));

        fans_list = (QDFansNamedView) findViewById(R.id.fans_list);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Holds the last fraction handled, so repeated callbacks with the same value are
            // skipped.
            float lastAlpha = 0;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 偏移量和透明的计算公式
                float allOffset = (float) Math.abs(verticalOffset) / (appBarLayout
                        .getHeight() - alphaView.getHeight());
                // The fraction is scrolled distance over the collapsible range, which is the
                // appbar height minus the alphaView height. With heights 600 and 150 the range is
                // 450, so an offset of -225 gives 0.5 and -450 gives 1.
                if (lastAlpha != allOffset) {
                    lastAlpha = allOffset;
                    // Only the exact end values change the status bar, refresh and arrow; in
                    // between, only alpha and translation change. Fully expanded (0) enables
                    // refresh, and fully collapsed (1) disables it, and each end sets its own
                    // arrow drawable.
                    if (allOffset ==0){
                        StatusBarUtil.setLightStatusBar(QDAuthorFansActivity.this,false);
                        fans_list.setRefreshEnable(true);
                        backBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_baise,0,0,0);
                            }
                        });
                    }else if (allOffset==1){
                        StatusBarUtil.setLightStatusBar(QDAuthorFansActivity.this,true);
                        fans_list.setRefreshEnable(false);
                        backBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_heise,0,0,0);
                            }
                        });
                    }
                    alphaView.setAlpha(allOffset);
                    subTitleTv.setAlpha(allOffset);
                    titleTv.setAlpha(allOffset);
                    // Translating by -verticalOffset moves the title layout and alpha view down by
                    // the same distance the bar has scrolled up.
                    topTitle.setTranslationY(-verticalOffset);
                    alphaView.setTranslationY(-verticalOffset);
                }
            }
        });

        fans_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        fans_list.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SCROLL_STATE_IDLE with canScrollVertically(-1) false means the list stopped at
                // its top, and the bar is then expanded with animation.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    appbar.setExpanded(true, true);
                }
            }
        });

        Map<String, Object> properties = new HashMap<>();
        properties.put("mAuthorId", String.valueOf(mAuthorId));
        withParams(this,properties);
    }

    private void onNoticeClick() {
        fansTv = (TextView) findViewById(R.id.fans_amount);
        fansNameTv = (TextView) findViewById(R.id.fans_name);
        backBtn = (TextView) findViewById(R.id.btnBack);
        titleTv = (TextView) findViewById(R.id.tvTitle);
        subTitleTv = (TextView) findViewById(R.id.subTitleTv);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        alphaView = findViewById(R.id.alphaView);
        topTitle = findViewById(R.id.topTitleLayout);

        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack){
            finish();
        }
    }


}
