/*
 * Shows a paged ranking list for one of two sites and lets the user switch between them. The site
 * is chosen by siteType, which is stored in QDConfig under "SettingSiteTypeId". The "config"
 * intent extra holds JSON that maps site ids to topics, and currentTopic picks the entry for the
 * current siteType. That entry's topicId drives every loadRanking request. Pull-to-refresh and
 * site switches restart at page 1, load-more asks for the next page, and each response updates the
 * shared rankingItems list and pushes it to the adapter through updateAdapter.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.SearchApi;
import com.jaltelio.QDReader.component.entity.RankingRightItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchRankAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDSearchListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QDOverScrollRefreshLayout.LoadMoreListener {

    private TextView titleView;
    private ImageView titleArrow;
    private QDRefreshLayout refreshLayout;
    private SearchRankAdapter adapter;
    /**
     * The one list of ranking items for the screen, filled across pages. It is cleared by page-1
     * responses and by switchSite, and this same reference is handed to the adapter.
     */
    private ArrayList<RankingRightItem> rankingItems = new ArrayList<>();

    private TextView maleLabel;
    private TextView femaleLabel;
    private ImageView maleImage;
    private ImageView femaleImage;
    private RelativeLayout menuLayout;

    /**
     * A value of 0 selects the first site's topic and title; any other value selects the second.
     * updateSiteTabs instead tests for 1 when it highlights the second tab.
     */
    private int siteType;
    /**
     * Stays 101 when there is no config extra or no topic for the current site. It is also
     * compared inside the response callback so that stale responses are dropped.
     */
    private int topicId = 101;
    /**
     * Pages start at 1. Refresh and switchSite reset this to 1, and onLoadMore increases it before
     * each request.
     */
    private int page = 1;

    /**
     * Keyed by each topic's SiteId. If two Topics entries share a SiteId, put keeps the later one.
     */
    private SparseArray<RankTopic> topics = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_hotkey_rank_layout);

        // If a non-numeric value is stored, Integer.parseInt throws NumberFormatException. With no
        // stored setting, the default "0" selects the first site.
        siteType = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
        initFromIntent();

        // This must run before refreshFirstPage, which calls refreshLayout. initFromIntent must
        // come first as well, so that the first request uses the topicId from config.
        initViews();
        updateTitle();
        refreshFirstPage();

        initSiteViews();

        Map<String, Object> params = new HashMap<>();
        params.put("site", String.valueOf(siteType));
        withParams(this, params);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        String config = null;

        // Without the extra, topics stays empty, currentTopic returns null, and topicId keeps its
        // default.
        if (intent != null && intent.hasExtra("config")) {
            config = intent.getStringExtra("config");
            parseTopics(config);
        }

        RankTopic topic = currentTopic();
        if (topic != null) {
            topicId = topic.topicId;
        }
    }

    private QDSearchListActivity.RankTopic currentTopic() {
        // topics are keyed by site id: 11 for the boys' list, 12 for the girls'
        if (siteType == 0) {
            return topics.get(11);
        }

        return topics.get(12);
    }

    /**
     * Clears the old topics before parsing. If parsing fails part way, the exception is logged and
     * topics keeps the entries already added.
     */
    private void parseTopics(String apiString) {
        try {
            topics.clear();

            JSONObject object = new JSONObject(apiString);
            JSONArray array = object.optJSONArray("Topics");

            for (int i = 0; i < array.length(); i++) {
                object = array.optJSONObject(i);

                RankTopic topic = new RankTopic();
                topic.siteId = object.optInt("SiteId");
                topic.topicId = object.optInt("TopicId");
                topic.topicString = object.optString("TopicString");

                // For example, {"Topics":[{"SiteId":11,"TopicId":7,"TopicString":"x"}]} stores
                // topic 7 under key 11, and that topic is used while siteType is 0.
                topics.put(topic.siteId, topic);
            }

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void refreshFirstPage() {
        page = 1;
        // Turns paging back on, because an earlier response may have marked the list as complete.
        refreshLayout.setLoadMoreComplete(false);
        loadRanking(topicId, page);
    }

    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.backBtn);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        titleView = (TextView) findViewById(R.id.title);
        titleArrow = (ImageView) findViewById(R.id.title_img);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.hot_search_works_recycle_view);

        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);

        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.search_key_no_data), R.drawable.v7_recombooklist, false);

        backView.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        refreshLayout.showLoadingView();

        // The site panel starts hidden. A tap on the title toggles it and swaps the arrow icon to
        // match.
        menuLayout.setVisibility(View.GONE);
    }

    private void updateTitle() {
        if (siteType == 0) {
            titleView.setText(getResources().getString(R.string.search_rank_boy));
        } else {
            titleView.setText(getResources().getString(R.string.search_rank_girl));
        }

        titleArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.title_layout) {

            Logger.d("menu");

            if (menuLayout.getVisibility() == View.VISIBLE) {
                titleArrow.setImageResource(R.drawable.v7_ic_xiajiantou_heise);
                hideSitePanel();
            } else {
                titleArrow.setImageResource(R.drawable.v7_ic_shangjiantou_heise);
                showSitePanel();
            }

        } else if (v.getId() == R.id.rl_boy) {

            switchSite(0);
            UedasUidLoader.track("qd_G39", false);
            hideSitePanel();

        } else if (v.getId() == R.id.rl_girl) {

            switchSite(1);
            UedasUidLoader.track("qd_G40", false);
            hideSitePanel();

        } else if (v.getId() == R.id.shadow) {

            hideSitePanel();

        } else if (v.getId() == R.id.backBtn) {

            finish();

        }
    }

    /**
     * Assigns the field first so that currentTopic looks up the new site. The setting is saved,
     * the list cleared and page 1 reloaded only when topics has an entry for that site.
     */
    private void switchSite(int siteType) {
        this.siteType = siteType;

        RankTopic topic = currentTopic();

        if (topic != null) {

            // Saving the choice means the next onCreate opens on this site.
            QDConfig.getInstance().SetSetting("SettingSiteTypeId", String.valueOf(this.siteType));

            topicId = topic.topicId;

            // Clearing before the load keeps the old site's items from mixing with the new ones.
            // The loading view covers the list until the response arrives.
            clearRankings();

            refreshLayout.setIsEmpty(false);
            refreshLayout.setLoadMoreComplete(false);

            page = 1;

            refreshLayout.showLoadingView();
            loadRanking(topicId, page);

            updateTitle();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        refreshLayout.setLoadMoreComplete(false);
        loadRanking(topicId, page);
    }

    @Override
    public void onLoadMore() {
        ++page;
        loadRanking(topicId, page);
    }

    /**
     * The topicId and page parameters hide the fields of the same name. The callback therefore
     * checks the value this request was made with against the current field, and it clears or
     * appends according to the page that was requested.
     */
    private void loadRanking(int topicId, int page) {
        SearchApi.fetchRecommend(this, 1, topicId, page, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // A response for a topic other than the current one belongs to the previous site.
                if (topicId != QDSearchListActivity.this.topicId) {
                    return;
                }

                refreshLayout.setIsEmpty(true);
                refreshLayout.setRefreshing(false);

                if (resp != null) {
                    JSONObject object = resp.toJson();

                    // Even if the body does not parse as JSON, the adapter is still refreshed with
                    // the items already held.
                    if (object == null) {
                        updateAdapter();
                        return;
                    }

                    // Items are cleared only once a valid page-1 response arrives. During a
                    // pull-to-refresh, the old rows therefore stay visible until the new data
                    // replaces them.
                    if (page == 1) {
                        rankingItems.clear();
                    }

                    ArrayList<RankingRightItem> list = new ArrayList<RankingRightItem>();

                    JSONArray array = object.optJSONArray("Data");

                    if (array != null) {

                        for (int i = 0; i < array.length(); ++i) {

                            object = array.optJSONObject(i);

                            RankingRightItem item = new RankingRightItem(object);

                            list.add(item);
                        }
                    }

                    // stop paging after an empty page or the fifth page
                    if (list.size() == 0 || page == 5) {
                        refreshLayout.setLoadMoreComplete(true);
                    }

                    // The page is added only when rankingItems does not already contain every one
                    // of its items, judged by RankingRightItem equality. An empty page is always
                    // contained, so it adds nothing.
                    if (!rankingItems.containsAll(list)) {
                        rankingItems.addAll(list);
                    }

                    // A tracking event is sent only for a first page that produced rows. Which key
                    // is sent depends on the site.
                    if (page == 1 && rankingItems.size() > 0) {
                        if(siteType == 0){
                            UedasUidLoader.track("qd_G37", false);
                        } else {
                            UedasUidLoader.track("qd_G38", false);
                        }
                    }

                    updateAdapter();
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                refreshLayout.setIsEmpty(false);
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(resp.getErrorMessage());
            }
        });
    }

    /**
     * The adapter is created on the first response and keeps the rankingItems list. Its subtitle
     * is the current topic's TopicString, or null when there is no topic, and is set only at
     * creation. Later calls pass the list again and notify the adapter.
     */
    private void updateAdapter() {
        String subtitle = null;
        RankTopic topic = currentTopic();

        if (topic != null) {
            subtitle = topic.topicString;
        }

        if (adapter == null) {

            adapter = new SearchRankAdapter(this);
            adapter.setRankingItems(rankingItems);
            adapter.setSubtitle(subtitle);

            refreshLayout.setAdapter(adapter);

            if (rankingItems.size() == 0) {
                adapter.notifyDataSetChanged();
            }

        } else {

            adapter.setRankingItems(rankingItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the shared list in place, so the adapter, which holds the same list, shows no rows
     * after its next notify.
     */
    private void clearRankings() {
        if (rankingItems != null && rankingItems.size() > 0) {
            rankingItems.clear();
        }

        if (refreshLayout != null) {
            refreshLayout.setEmptyData(false);
        }
    }

    private void initSiteViews() {
        femaleLabel = (TextView) findViewById(R.id.txvNv);
        maleLabel = (TextView) findViewById(R.id.txvNan);

        maleImage = (ImageView) findViewById(R.id.imgNan);
        femaleImage = (ImageView) findViewById(R.id.imgNv);

        RelativeLayout maleLayout = (RelativeLayout) findViewById(R.id.rl_boy);
        RelativeLayout femaleLayout = (RelativeLayout) findViewById(R.id.rl_girl);
        View shadow = findViewById(R.id.shadow);

        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        shadow.setOnClickListener(this);
    }

    /**
     * Called before the panel opens, so the bold label and check image match the current siteType.
     */
    private void updateSiteTabs() {
        if (siteType == 1) {
            femaleLabel.getPaint().setFakeBoldText(true);
            femaleImage.setVisibility(View.VISIBLE);
            femaleLabel.setText(getString(R.string.search_rank_girl));

            maleLabel.getPaint().setFakeBoldText(false);
            maleLabel.setText(getString(R.string.search_rank_boy));
            maleImage.setVisibility(View.GONE);
        } else {
            femaleLabel.getPaint().setFakeBoldText(false);
            femaleImage.setVisibility(View.GONE);
            femaleLabel.setText(getString(R.string.search_rank_girl));
            maleImage.setVisibility(View.VISIBLE);
            maleLabel.getPaint().setFakeBoldText(true);
            maleLabel.setText(getString(R.string.search_rank_boy));
        }
    }

    private void showSitePanel() {
        updateSiteTabs();
        menuLayout.setVisibility(View.VISIBLE);
    }

    private void hideSitePanel() {
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * One entry parsed from the config's Topics array.
     */
    private class RankTopic {
        int siteId;
        int topicId;
        String topicString;
    }
}
