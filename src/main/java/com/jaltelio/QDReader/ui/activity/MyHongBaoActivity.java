/*
 * Shows the user's red packets in a two-page ViewPager over views that are created once and kept.
 * The received page loads in onCreate. The sent page loads the first time it is selected, guarded
 * by sendLoaded. Both views' presenters are released in onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.HongBaoReceivedView;
import com.jaltelio.QDReader.ui.view.HongBaoSendView;

/**
 * The user's own red packets: page 0 lists the received ones (type 1), page 1 the sent ones
 * (type 2). Each page loads its first page when it is first shown.
 */
public class MyHongBaoActivity extends BaseActivity {
    private HongBaoReceivedView receivedView;
    private HongBaoSendView sendView;
    /**
     * Set on the first visit to page 1, so swiping back and forth does not reload the sent list.
     */
    private boolean sendLoaded;

    /**
     * type picks the opening page: 2 opens the sent page, and any other value opens the received
     * one.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MyHongBaoActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        receivedView = new HongBaoReceivedView(this);
        sendView = new HongBaoSendView(this);
        final View[] pages = new View[]{receivedView, sendView};
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && !sendLoaded) {
                    sendLoaded = true;
                    sendView.loadFirstPage();
                }
            }
        });
        setContentView(viewPager);
        setTitle(getString(R.string.wodehongbao));

        receivedView.loadFirstPage();
        // The page-change listener is already attached, so switching to page 1 here also triggers
        // the sent page's first load through onPageSelected.
        if (getIntent().getIntExtra("type", 1) == 2) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        receivedView.releasePresenter();
        sendView.releasePresenter();
    }
}
