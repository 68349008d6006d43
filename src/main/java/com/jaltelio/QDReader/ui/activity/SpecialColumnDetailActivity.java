/*
 * Shows one special column's detail screen, with the column id taken from the launching intent.
 * Loading, sharing, the more menu, activity results and back handling are passed on to
 * SpecialColumnDetailView. The view reports a title through a callback: a non-empty title fades
 * into the toolbar, and anything else fades it out and clears it when the fade ends. The activity
 * is registered on the event bus from onCreate until onDestroy, and subscribe events 801/802 pass
 * an author id and the new state to the view. showLoadingMore must bind every view field before
 * onCreate dereferences specialColumnView.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SpecialColumnDetailView;
import com.jaltelio.QDReader.ui.view.ValidateResultListener;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

//专栏详情

public class SpecialColumnDetailActivity extends BaseActivity implements View.OnClickListener {
    private SpecialColumnDetailView specialColumnView;
    private long columnId;
    private View moreTextView1;
    private View moreTextView2;
    private AppCompatTextView titleTextView;
    private Toolbar toolbar;

    AlphaAnimation showAnimation;
    AlphaAnimation hideAnimation;
    View emptyView;
    ImageView emptyImg;
    TextView emptyTxt;

    /**
     * The order matters: the layout is inflated, then views are bound, then animations are set up,
     * and only then is the column loaded and the title callback attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy, so handleEvent only
        // receives events while the activity exists.
        EventBus.getInstance().register(this);

        setContentView(R.layout.activity_special_column_detail);
        // Binds every view field and click listener; it has to run after setContentView, because
        // findViewById searches the inflated layout.
        showLoadingMore();
        showAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_alpha_title_show);
        hideAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_alpha_title_diss);
        // The text is cleared only when the fade-out ends, so the old title stays visible while it
        // fades rather than vanishing at once.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleTextView.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Intent intent = getIntent();
        // A missing extra yields 0, and 0 is passed to loadColumn unchanged.
        columnId = intent.getLongExtra("columnId", 0);
        specialColumnView.loadColumn(true, columnId);
        UedasUidLoader.track("qd_P_zhuanlandetail", false);
        // A null or empty title such as "" triggers only the hide animation, while "Column A" is
        // set first and then faded in.
        specialColumnView.setTitleCallback(new ValidateResultListener() {
            @Override
            public void onResult(String pString) {
                if (pString != null && pString.length() > 0) {
                    titleTextView.setText(pString);
                    titleTextView.startAnimation(showAnimation);
                } else {
                    titleTextView.startAnimation(hideAnimation);
                }
            }
        });
        withParams(this, new HashMap());
    }

    @Override
    protected void onDestroy() {
        if (specialColumnView != null)
            specialColumnView.detachPresenter();
        // Must be paired with the registration in onCreate.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void showLoadingMore() {
        titleTextView = (AppCompatTextView) findViewById(R.id.mTitleTextView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        moreTextView2 = findViewById(R.id.mMoreTextView2);
        moreTextView1 = findViewById(R.id.mMoreTextView1);
        emptyView = findViewById(R.id.emptyView);
        emptyImg = (ImageView) findViewById(R.id.emptyImg);
        emptyTxt = (TextView) findViewById(R.id.emptyTxt);
        specialColumnView = (SpecialColumnDetailView) findViewById(R.id.specialColumnView);
        // The more-menu button starts hidden, and setMoreTextView2Visibility can show it later.
        moreTextView2.setVisibility(View.GONE);

        moreTextView2.setOnClickListener(this);
        moreTextView1.setOnClickListener(this);

        // The toolbar's navigation icon finishes directly, unlike the back key, which goes through
        // finishWithResult.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both buttons are routed here by view id, and other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mMoreTextView1:
                if (specialColumnView != null)
                    specialColumnView.showShareDialog();
                break;
            case R.id.mMoreTextView2:
                if (specialColumnView != null)
                    specialColumnView.showMoreMenu(v);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request or result code; filtering is left to the
        // view.
        specialColumnView.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and the view
        // decides how the activity ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            specialColumnView.finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null guard makes a call before showLoadingMore has bound the field do nothing.
     */
    public void setMoreTextView2Visibility(int visibility) {
        if (moreTextView2 != null)
            moreTextView2.setVisibility(visibility);
    }
    public void setMoreTextView1Visibility(int visibility) {
        if (moreTextView1 != null)
            moreTextView1.setVisibility(visibility);
    }
    /**
     * resup is a drawable resource id shown above msg; the empty view stays visible until
     * onNoticeClick hides it.
     */
    public void showEmpty(String msg, int resup) {
        emptyView.setVisibility(View.VISIBLE);
        emptyImg.setImageResource(resup);
        emptyTxt.setText(msg);
    }

    /**
     * Only the container is hidden; the image and text stay as last set by showEmpty.
     */
    public void onNoticeClick() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 订阅广播
     */
    @Subscribe
    public void handleEvent(BaseEvent event) {
        // A null event is ignored, and type codes other than 801 and 802 fall through with no
        // effect.
        if (event != null) {
            Object[] objects = event.getArgs();
            // 801: subscribed, 802: unsubscribed
            switch (event.getType()) {
                case 801:
                    // The first argument is read as the author id, and -1 is used when the
                    // argument array is null or empty; for example, args {12345L} gives 12345.
                    long authorId = objects != null && objects.length >= 1 ? (long) objects[0] : -1;
                    setSubscribed(authorId, true);
                    break;
                case 802:
                    authorId = objects != null && objects.length >= 1 ? (long) objects[0] : -1;
                    setSubscribed(authorId, false);
                    break;
            }
        }
    }

    /**
     * Whether pAuthorId concerns this column is decided by refreshIfAuthorMatches; this method
     * only forwards the id and the state.
     */
    private void setSubscribed(long pAuthorId, boolean subscribeState) {
        if (specialColumnView != null) {
            specialColumnView.refreshIfAuthorMatches(pAuthorId, subscribeState);
        }
    }
}
