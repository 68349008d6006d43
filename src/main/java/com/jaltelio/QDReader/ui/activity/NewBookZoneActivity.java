/*
 * Hosts a two-tab pager: a new-books list that is always present, and a notice list that is added
 * only after a notice request returns items. onCreate must call showFooter before showHeader,
 * because showFooter looks up the views and builds the adapter that showHeader then fills and
 * loads. The site type (0 or 1) is read from and written to the QDConfig setting
 * SettingSiteTypeId, and the pages reload with it when the popup choice changes. A shown flag kept
 * per site type decides whether the author name badge appears again. showGodName sets that flag to
 * "0" when it displays a name, and selecting the notice page sets it to "1".
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.GodNoticeApi;
import com.jaltelio.QDReader.component.entity.GodNoticeItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.customerview.IndexIndicatorView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.GodBooksNoticeView;
import com.jaltelio.QDReader.ui.view.NewBookZoneView;
import com.jaltelio.QDReader.ui.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新书区&大神预告
 */
@Deprecated
public class NewBookZoneActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, GodBooksNoticeView.OnTopGodNameChangeListener {

    private TextView backButton;
    
    private TextView titleView;
    
    //男女频
    private int siteType = 0;
    
    private Button sexButton;
    
    private PopupMenu sexPopup;
    
    private LinearLayout tabLayout;
    
    //新书速递页
    private TextView newZoneTab;
    
    //大神预告
    private RelativeLayout godNoticeTab;
    
    //大神预告文字
    private TextView godNoticeTabText;

    private ViewPager viewPager;
    
    private IndexIndicatorView indexIndicator;
    
    //界面列表
    private ArrayList<View> pageViews;
    
    //新书速递
    private NewBookZoneView newBookZoneView;
    
    //大神预告
    private GodBooksNoticeView godBooksNoticeView;
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Index of the selected page: 0 for the new-books page, 1 for the notice page. onPageSelected
     * and the tab clicks keep it in step with the pager.
     */
    private int currentPage = 0;
    
    //大神名字
    private TextView hotAuthorView;
    
    /**
     * Set by showLoadingMore, which onCreate runs before the first updateTabColors call so the
     * tabs never get an unset color.
     */
    int selectedColor;
    
    int unselectedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_book_zone_layout);
        // The order matters: showLoadingMore sets the tab colors, showFooter binds the views and
        // the adapter, and showHeader uses both.
        showLoadingMore();
        showFooter();
        showHeader();
        UedasUidLoader.track("qd_P_xinshuzhuanqu", false);
        withParams(this,new HashMap());
    }

    private void showLoadingMore() {
        this.selectedColor = ContextCompat.getColor(this, R.color.color_d23e3b);
        this.unselectedColor = ContextCompat.getColor(this, R.color.color_4a4a4a);
    }

    private void showHeader() {
    	siteType = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", String.valueOf(0)));
    	// Any stored value other than 0 gets the second label; for example, 1 shows nvsheng.
    	sexButton.setText(siteType == 0 ? getString(R.string.nansheng) : getString(R.string.nvsheng));
    	titleView.setText(getString(R.string.new_book_zone_title));
    	newZoneTab.setText(getString(R.string.new_book_zone_express_tab_title));
    	godNoticeTabText.setText(getString(R.string.new_book_zone_forenotice_tab_title));
    	hotAuthorView.setVisibility(View.GONE);
    	
    	// currentPage is still 0 here, so the new-books tab starts selected and the pager starts
    	// on it.
    	updateTabColors(currentPage);
    	viewPager.setCurrentItem(currentPage);
    	newBookZoneView.loadData(siteType);
    	// The notice page is not in the pager until this request returns notices.
    	onNoticeClick();
    }

    private void showFooter() {
    	backButton = (TextView) findViewById(R.id.backBtn);
    	titleView = (TextView) findViewById(R.id.mTitle);
    	sexButton = (Button) findViewById(R.id.qdTabView);
    	tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
    	newZoneTab = (TextView) findViewById(R.id.new_zone_tv);
    	godNoticeTabText = (TextView) findViewById(R.id.god_forenotice_tv);
    	godNoticeTab = (RelativeLayout) findViewById(R.id.god_forenotice);
    	hotAuthorView = (TextView) findViewById(R.id.hot_author);
    	viewPager = (ViewPager) findViewById(R.id.container_viewpager);
    	indexIndicator = (IndexIndicatorView) findViewById(R.id.index_indicator);
    	newBookZoneView = new NewBookZoneView(this);
    	// The list starts with only the new-books page. onNoticeClick appends the notice view as
    	// the second entry.
    	pageViews = new ArrayList<View>();
    	pageViews.add(newBookZoneView);
    	
    	pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == (object);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Views stay in pageViews after removal, so instantiateItem later re-adds the same
				// instance with its loaded data.
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

		};
		backButton.setOnClickListener(this);
		sexButton.setOnClickListener(this);
		newZoneTab.setOnClickListener(this);
		godNoticeTab.setOnClickListener(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View view, float position) {
				// the indicator follows the page being scrolled, half a page width per tab
				int tabPosition = view == newBookZoneView ? 0 : view == godBooksNoticeView ? 1 : 0; 
                pageWidth = view.getWidth();
                // With a 1080 px page, the new-books page at rest (position 0) gives 0 + 270 - 0 =
                // 270, and dragged halfway left (position -0.5) it gives 270 + 270 = 540. The
                // notice page at rest gives 540 + 270 = 810.
                indexIndicator.setCenterX(tabPosition * pageWidth / 2 + pageWidth / 2 / 2 - pageWidth * position / 2);
			}
		});
    }
    
    /**
     * Places the indicator at a quarter of the given width, the same spot the transformer uses for
     * tab 0 at rest; a width of 1080 gives 270.
     */
    public void updateIndicator(int pageWidth) {
    	indexIndicator.setCenterX(pageWidth / 2 / 2);
    }
    
    private void initSexPopup() {
		// The popup is created once and cleared on later opens, so its two items are not added
		// again.
		if (sexPopup == null) {
			sexPopup = new PopupMenu(this);
		} else {
			sexPopup.clear();
		}
		sexPopup.addItem(getString(R.string.nansheng));
		sexPopup.addItem(getString(R.string.nvsheng));
		sexPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					sexButton.setText(getString(R.string.nansheng));
					QDConfig.getInstance().SetSetting("SettingSiteTypeId", String.valueOf(0));
					siteType = 0;
					UedasUidLoader.track("qd_C170", false);
					break;
				case 1:
					sexButton.setText(getString(R.string.nvsheng));
					QDConfig.getInstance().SetSetting("SettingSiteTypeId", String.valueOf(1));
					siteType = 1;
					UedasUidLoader.track("qd_C171", false);
					break;
				}
				// The new-books list reloads here only if it is the visible page; otherwise
				// onPageSelected reloads it with the new siteType when it is selected again. The
				// notice list reloads whenever it exists. Both clear their old data before
				// reloading.
				if (currentPage == 0 && newBookZoneView != null) {
					newBookZoneView.getData().clear();
					newBookZoneView.loadData(siteType);
				}
				if (godBooksNoticeView != null) {
					godBooksNoticeView.getData().clear();
					godBooksNoticeView.loadNotices(siteType);
				}
			}
		});
	}
    
    private int pageWidth;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		updateTabColors(currentPage);
		// Each selection reloads that page's data. Selecting the notice page also sets the shown
		// flag for the current site type to "1", which onTopGodNameChanged reads to hide a
		// repeated author name.
		if (position == 0 && newBookZoneView != null) {
			newBookZoneView.loadData(siteType);
		}else if (position == 1 && godBooksNoticeView != null) {
			godBooksNoticeView.loadNotices(siteType);
			QDConfig.getInstance().SetSetting(siteType == 0 ? "SettingGodNoticeBoyHasShow" : "SettingGodNoticeGirlHasShow", "1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.qdTabView:
			initSexPopup();
			// DensityUtil.dp2px turns the -33 dp offset into pixels for the popup position.
			sexPopup.showAt(v, false, true, Gravity.TOP, 0, DensityUtil.dp2px(-33f)); 
			break;
		case R.id.new_zone_tv:
			currentPage = 0;
			updateTabColors(currentPage);
			viewPager.setCurrentItem(currentPage);
			break;
		case R.id.god_forenotice:
			currentPage = 1;
			updateTabColors(currentPage);
			viewPager.setCurrentItem(currentPage);
			break;
		}
	}

	/**
	 * Positions other than 0 and 1 leave both tab colors unchanged.
	 */
	private void updateTabColors(final int position) {
		if (position == 0) {
			this.newZoneTab.setTextColor(selectedColor);
			this.godNoticeTabText.setTextColor(unselectedColor);
		} else if (position == 1) {
			this.newZoneTab.setTextColor(unselectedColor);
			this.godNoticeTabText.setTextColor(selectedColor);
		}
	}
	
	/**
	 * 大神名字展示
	 */
	@Override
	public void onTopGodNameChanged(String authorName) {
		// A name that differs from the one stored for this site type is always shown. The same
		// name is shown again only while the shown flag is 0, meaning the notice page has not been
		// selected since the name was last shown; otherwise the badge is hidden. A null name
		// clears and hides the badge.
		if (authorName != null) {
			String SettingGodName = QDConfig.getInstance().GetSetting(siteType == 0 ? "SettingGodNoticeBoyAuthor" : "SettingGodNoticeGirlAuthor", "");
			boolean equals = SettingGodName.equals(authorName.trim());
			try {
				if (!equals) {
					showGodName(authorName.trim());
				}else {
					// If the flag is not numeric, parseInt throws, and the catch below only logs
					// it, leaving the badge as it was.
					int showTimes = Integer.parseInt(QDConfig.getInstance().GetSetting(siteType == 0 ? "SettingGodNoticeBoyHasShow" : "SettingGodNoticeGirlHasShow", "0"));
					if (showTimes == 0) {
						hotAuthorView.setText("");
						showGodName(authorName.trim());
					}else {
						hotAuthorView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				Logger.exception(e);
			}
		}else {
			hotAuthorView.setText("");
			hotAuthorView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 展示名字
	 */
	private void showGodName(String authorName){
		// An empty or null name hides the badge.
		if (!TextUtils.isEmpty(authorName)) {
			String showName = "";
			// Names longer than four characters are split over two lines at length/2 + 1. A
			// 5-character name gives index 3, so 3 then 2 characters; a 6-character name gives
			// index 4, so 4 then 2.
			if (authorName.length() > 4) {
				int index = authorName.length()/2 + 1;
				String sub = authorName.substring(0,index);
				String sPage = authorName.substring(index,authorName.length());
				showName = sub + "\n" + sPage;
				hotAuthorView.setText(showName);
			}else {
				hotAuthorView.setText(authorName);
			}
			// Storing the name and resetting the flag to "0" keeps the same name showing until the
			// notice page is selected.
			QDConfig.getInstance().SetSetting(siteType == 0 ? "SettingGodNoticeBoyAuthor" : "SettingGodNoticeGirlAuthor", authorName);
			QDConfig.getInstance().SetSetting(siteType == 0 ? "SettingGodNoticeBoyHasShow" : "SettingGodNoticeGirlHasShow", "0");
			hotAuthorView.setVisibility(View.VISIBLE);
		}else {
			hotAuthorView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 数据请求
	 */
	public void onNoticeClick() {
		// Requests page 1 with 20 items for the current siteType.
		GodNoticeApi.requestPage(this, siteType, 1, 20, new ResponseListener() {

			@Override
			public void onFailure(QDHttpResp errorResult) {
				Logger.d("GodNotice", "error");
			}

			@Override
			public void onSuccess(QDHttpResp result) {
				try {
					JSONObject respObject = result.toJson();
					// A missing JSON body or any Result other than 0 goes to onFailure, which only
					// logs.
					if (respObject != null && respObject.optInt("Result") == 0){
						//大神预告
						if (godBooksNoticeView == null) {
							godBooksNoticeView = new GodBooksNoticeView(NewBookZoneActivity.this);
							godBooksNoticeView.setOnTopGodNameChangeListener(NewBookZoneActivity.this);
						}
						ArrayList<GodNoticeItem> notices = godBooksNoticeView.parseNotices(respObject.optJSONObject("Data"));
						// With no notices, the pager keeps a single page and the tab row and
						// indicator are not made visible.
						if (notices != null && notices.size() > 0) {
							pageViews.add(godBooksNoticeView);
							pagerAdapter.notifyDataSetChanged();
							tabLayout.setVisibility(View.VISIBLE);
							indexIndicator.setVisibility(View.VISIBLE);
							godBooksNoticeView.setData(notices);
							godBooksNoticeView.showNotices(godBooksNoticeView.getData());
							// This uses the pager's current width, which Android reports as 0
							// before the pager has been laid out.
							updateIndicator(viewPager.getWidth());
							indexIndicator.configure(DensityUtil.dp2px(56f), DensityUtil.dp2px(5f), 0xffbe0000);
						}
					}else {
						onFailure(result);
					}
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
			
		});
	}


}
