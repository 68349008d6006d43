/*
 * Hosts the special column square as a ViewPager of fragments from SpecialColumnPagerAdapter, with
 * a tab indicator bound to it. The toolbar's more icon and any successful activity result are
 * routed to the fragment at page 0, but only when it is a SpecialColumnSquareFragment. The comic
 * helper is initialised only if ComicManager has no application context yet. Back always finishes
 * with RESULT_OK.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnPagerAdapter;
import com.jaltelio.QDReader.ui.fragment.SpecialColumnSquareFragment;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.HashMap;

//专栏公共
public class SpecialColumnSquareActivity extends BaseActivity {
    SpecialColumnPagerAdapter pagerAdapter;
    QDViewPagerIndicator tabIndicator;
    QDViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_special_column_square);
        // The column writers' and topics' cards size themselves by the comic module's screen dimensions.
        if (ComicManager.getInstance().getAppContext() == null) {
            ComicHelper.getInstance().init(this);
        }

        showLoadingMore();
        // toolbar comes from BaseActivity and may be absent, so the background and title are set
        // only when it exists.
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_bg_no_divide_shape));
            setTitle(getString(R.string.zhuanlan_guangchang));
        }
        // The more icon always acts on page 0, whichever page is showing, and does nothing when
        // the adapter is empty or page 0 is another fragment type.
        setMoreIcon(R.drawable.v7_icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pagerAdapter.getItem(0) != null) {
                    if (pagerAdapter.getItem(0) instanceof SpecialColumnSquareFragment) {
                        ((SpecialColumnSquareFragment) pagerAdapter.getItem(0)).onViewClick(v);
                    }
                }
            }
        });

        withParams(this, new HashMap());
    }

    private void showLoadingMore() {
        tabIndicator = (QDViewPagerIndicator) findViewById(R.id.tabLayout);
        // Each tab title is half the first value returned by getScreenSize; for example, 1080
        // gives tabs 540 wide.
        tabIndicator.setTitleViewWidth(ComicUtil.Screen.getScreenSize(this)[0] / 2);
        viewPager = (QDViewPager) findViewById(R.id.viewPager);
        // With a limit of 2, up to two pages on each side of the current one stay alive off
        // screen.
        viewPager.setOffscreenPageLimit(2);
        onNoticeClick();
    }

    /**
     * A new adapter is built on every call, and the indicator is rebound to start at page 0.
     */
    public void onNoticeClick() {
        pagerAdapter = new SpecialColumnPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.bindViewPager(viewPager, 0);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when they are RESULT_OK, the pager exists and page 0 is on
        // screen; from any other page they are dropped.
        if (resultCode == RESULT_OK && viewPager != null && viewPager.getCurrentItem() == 0) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pagerAdapter.getItem(0) != null) {
                if (pagerAdapter.getItem(0) instanceof SpecialColumnSquareFragment) {
                    ((SpecialColumnSquareFragment) pagerAdapter.getItem(0)).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports RESULT_OK before finishing.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
