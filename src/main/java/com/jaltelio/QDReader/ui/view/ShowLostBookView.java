/*
 * Shows two panels of book recommendations, sirendingzhi and fengyunbang, inside a pull-to-refresh
 * layout, each filled by its own network request. A refresh calls loadData, which sends both
 * requests at once; each callback stores its JSON, shows or hides its panel and the shared
 * resultPanel, and binds one BookLostItem per existing child row. The content is built lazily in
 * getChildView and wrapped in a scroll view, and the "more" buttons open deep links through
 * DeepLinkRouter. topListId is set by loadData and later read by the fengyunbang "more" link.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.api.RankingApi;
import com.jaltelio.QDReader.component.api.RequestApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookLostItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.ShowLostBookActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowLostBookView extends QDRefreshLayout
{
	private ShowLostBookActivity activity;
	private View childView;
	private View sirendingzhiPanel;
	private View fengyunbangPanel;
	private View resultPanel;
	private LinearLayout sirendingzhiContainer;
	private LinearLayout fengyunbangContainer;
	private JSONArray sirendingzhiData;
	private JSONArray fengyunbangData;
	private JSONObject sirendingzhiResponse;
	private JSONObject fengyunbangResponse;
	/**
	 * Written by loadData and read when building the fengyunbang "more" link, so that link always
	 * points at the list that was last requested.
	 */
	int topListId;
	private QDScrollView scrollView;

	/**
	 * Handles the response for the sirendingzhi panel. A negative Result hides the panel and the
	 * shared result panel, then reuses onFailure to show the error message.
	 */
	ResponseListener sirendingzhiCallback = new ResponseListener()
	{
		@Override
		public void onFailure(QDHttpResp httpResp)
		{
			// Each callback stops the refresh spinner on its own, so the spinner stops when
			// whichever of the two requests answers first.
			setRefreshing(false);
			setLoadingError(httpResp.getErrorMessage());
		}

		@Override
		public void onSuccess(QDHttpResp httpResp)
		{
			setRefreshing(false);
			try
			{
				sirendingzhiResponse = httpResp.toJson();
				if (sirendingzhiResponse != null)
				{
					// A missing "Result" or "Data" key throws JSONException, which is only logged,
					// so the panels keep whatever visibility and rows they had before.
					int result = sirendingzhiResponse.getInt("Result");
                    if (result < 0) {
                        sirendingzhiPanel.setVisibility(View.GONE);
                        resultPanel.setVisibility(View.GONE);
                        onFailure(httpResp);
                    } else {
                        sirendingzhiPanel.setVisibility(View.VISIBLE);
                        resultPanel.setVisibility(View.VISIBLE);
                        sirendingzhiData = sirendingzhiResponse.getJSONArray("Data");
                        // The loop is bounded by the child rows already in the layout, not by the
                        // length of Data. Each child must be a BookLostView, otherwise the cast
                        // throws ClassCastException.
                        for (int i = 0; i < sirendingzhiContainer.getChildCount(); i++) {
                            BookLostItem bookLostItem = new BookLostItem(sirendingzhiData.optJSONObject(i));
                            // Each item is tagged with the localized panel label, so a bound row
                            // knows which panel it came from.
                            bookLostItem.AddFrom = activity.getString(R.string.sirendingzhi);
                            ((BookLostView) (sirendingzhiContainer.getChildAt(i))).bindItem(bookLostItem);
                        }
                    }
				}
			} catch (JSONException e)
			{
				Logger.exception(e);
			}
		}
	};

	/**
	 * Same flow as sirendingzhiCallback, applied to the fengyunbang panel and its container.
	 */
	ResponseListener fengyunbangCallback = new ResponseListener()
	{
		@Override
		public void onFailure(QDHttpResp httpResp)
		{
			setRefreshing(false);
			setLoadingError(httpResp.getErrorMessage());
		}

		@Override
		public void onSuccess(QDHttpResp httpResp)
		{
			setRefreshing(false);
			try
			{
				fengyunbangResponse = httpResp.toJson();
				if (fengyunbangResponse != null)
				{
					int result = fengyunbangResponse.getInt("Result");
                    if (result < 0) {
                        fengyunbangPanel.setVisibility(View.GONE);
                        // resultPanel is shared with the other panel, so a negative Result here
                        // hides it even when the sirendingzhi request succeeded.
                        resultPanel.setVisibility(View.GONE);
                        onFailure(httpResp);
                    } else {
                        fengyunbangPanel.setVisibility(View.VISIBLE);
                        resultPanel.setVisibility(View.VISIBLE);
                        fengyunbangData = fengyunbangResponse.getJSONArray("Data");
                        for (int i = 0; i < fengyunbangContainer.getChildCount(); i++) {
                            BookLostItem bookLostItem = new BookLostItem(fengyunbangData.optJSONObject(i));
                            bookLostItem.AddFrom = activity.getString(R.string.fenyubang);
                            ((BookLostView) (fengyunbangContainer.getChildAt(i))).bindItem(bookLostItem);
                        }
                    }
				}
			} catch (JSONException e)
			{
				Logger.exception(e);
			}
		}
	};

	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			loadData(true);
		}
	};

	/**
	 * The view must be inflated inside a ShowLostBookActivity; any other context makes this cast
	 * throw ClassCastException.
	 */
	public ShowLostBookView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		activity = (ShowLostBookActivity) context;
	}

	public ShowLostBookView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = (ShowLostBookActivity) context;
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
                case R.id.sirendingzhi_more:
                    try {
                        // The target URL is encoded so that its own '?' and '&' stay inside the
                        // Url parameter instead of splitting the outer deep-link query.
                        String encodedUrl = URLEncoder.encode(Urls.getIntellRecommendUrl());
                        String url = "QDReaderHant://BookList/?Url=" + encodedUrl + "&GroupName=私人订制";
                        Uri u = Uri.parse(url);
                        DeepLinkRouter.updateConfig(activity, u);
                    } catch (Exception exception) {
                        Logger.exception(exception);
                    }
                    break;
                case R.id.fengyunbang_more:
                    String url = "QDReaderHant://TopList/" + topListId;
                    openUrl(url);
                    break;
            }
		}
	};

	@Override
	protected View getChildView()
	{
		// The content is built only once; later calls return the same scroll view, so initViews
		// and addView are never repeated.
		if (scrollView == null)
		{
			childView = LayoutInflater.from(getContext()).inflate(R.layout.view_showlostbook, null);
			scrollView = new QDScrollView(getContext());
			// setOverScrollMode exists only from API 9 onward, so the call is guarded here and
			// initViews carries @TargetApi(9).
			if (Integer.parseInt(Build.VERSION.SDK) >= 9)
			{
				initViews();
			}
			scrollView.setVerticalFadingEdgeEnabled(false);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			scrollView.addView(childView);
		}
		return scrollView;

	}

	@TargetApi(9)
	private void initViews()
	{
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Sends the home request and the ranking request independently; neither waits for the other,
	 * and either callback may run first.
	 */
	private void loadData(boolean isRefresh)
	{
		// Any non-default site type is requested as site 1 with top list 10
		int siteId = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
		if (siteId == 0)
			topListId = 0;
		else
		{
			siteId = 1;
			topListId = 10;

		}
		RequestApi.requestHome(activity, sirendingzhiCallback);
		// The boolean passed last is the inverse of isRefresh, so a pull-to-refresh passes false.
		RankingApi.getRankingBooks(activity, siteId, topListId, -1L, 1, isRefresh ? false : true, fengyunbangCallback);
	}

	/**
	 * Any exception from parsing or routing the link is logged, and the click then has no effect.
	 */
	private void openUrl(String str)
	{
		try
		{
			Uri u = Uri.parse(str);
			DeepLinkRouter.updateConfig(activity, u);
		} catch (Exception exception)
		{
			Logger.exception(exception);
		}
	}
}
