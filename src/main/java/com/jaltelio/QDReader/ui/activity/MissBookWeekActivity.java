/*
 * Shows two tabs of weekly book recommendations, one MissBookWeekView per tab, paged inside a
 * QDViewPager. The selected tab index is persisted as the SettingSiteTypeId setting. Tab clicks
 * and page swipes both write that setting, and refreshCurrentTab reads it back to sync the tab
 * strip, the pager and which view loads. Each view's URL is built from the SettingUedasGlobalId
 * setting and its tab index before requestData(true) fetches it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.MissBookWeekView;
import com.jaltelio.QDReader.ui.widget.QDTabView;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class MissBookWeekActivity extends BaseActivity {
	private TextView backButton;        //返回按钮
	private ArrayList<View> pages; 	   //Tab承载页
	private ListPagerAdapter pagerAdapter;	   //PagerAdapter
	private QDViewPager viewPager;

	private MissBookWeekView maleView;
	private MissBookWeekView femaleView;
	private QDTabView tabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_miss_book_week);
		initViews();
		withParams(this, new HashMap<>());
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.btnBack);
		backButton.setOnClickListener(backClickListener);

		tabView = (QDTabView) findViewById(R.id.qdTabView);
		tabView.setTabText(new String[]{getString(R.string.nansheng), getString(R.string.nvsheng)});
		tabView.setSelectedTextColor(ContextCompat.getColor(this,R.color.white));
		tabView.setUnselectedTextColor(ContextCompat.getColor(this,R.color.tabview_red_percent_10));
		tabView.setSelectedColor(ContextCompat.getColor(this,R.color.translucent_bg));
		tabView.setUnSelectedColor(ContextCompat.getColor(this,R.color.translucent_bg));
		tabView.setTabBackground(ContextCompat.getDrawable(this,R.drawable.tabview_bottom_line_selector));
		tabView.setOnTabViewClickListener(tabClickListener);

		viewPager = (QDViewPager) findViewById(R.id.container_viewpager);

		//新建周榜书列表页
		maleView = new MissBookWeekView(this);
		femaleView = new MissBookWeekView(this);
		// Loads data for the saved tab before the pages exist. The pager is positioned again after
		// its adapter is set.
		refreshCurrentTab();

		pages = new ArrayList<>();
		pages.add(maleView);
		pages.add(femaleView);

		// The order of pages matches the tab labels and the index passed to getWeeklyRecommendUrl:
		// 0 is maleView and 1 is femaleView.
		pagerAdapter = new ListPagerAdapter<View>(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		// Restores the saved tab index, using 0 when nothing is stored.
		viewPager.setCurrentItem(Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId","0")));
	}

	//分类标签切换
	QDTabView.OnTabClickListener tabClickListener = new QDTabView.OnTabClickListener() {
		@Override
		public void onTabClick(View v, int position) {
			// The setting is written before the pager moves. If the page changes, onPageSelected
			// runs refreshCurrentTab, which reads this value back.
			QDConfig.getInstance().SetSetting("SettingSiteTypeId",String.valueOf(position));
			viewPager.setCurrentItem(position);
		}
	};

	//页面切换
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Saving first is what makes refreshCurrentTab pick this page, because it reads the
			// index from the setting rather than taking position.
			QDConfig.getInstance().SetSetting("SettingSiteTypeId",String.valueOf(position));
			refreshCurrentTab();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public void refreshCurrentTab() {
		// Each call reloads the selected view with requestData(true), so every tab switch fetches
		// that tab's list again.
		String globalid = String.valueOf(QDConfig.getInstance().GetSetting("SettingUedasGlobalId", "0"));

		// Any stored value other than 0 selects the second tab. For example, both "1" and "2" load
		// femaleView with index 1.
		if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")) == 0) {
			tabView.setSelectedTab(0);
			viewPager.setCurrentItem(0);  //同时切换viewPager的页面
			maleView.setUrl(Urls.getWeeklyRecommendUrl(globalid, 0));
			maleView.requestData(true);
		} else {
			tabView.setSelectedTab(1);
			viewPager.setCurrentItem(1);  //同时切换viewPager的页面
			femaleView.setUrl(Urls.getWeeklyRecommendUrl(globalid, 1));
			femaleView.requestData(true);
		}
	}
}
