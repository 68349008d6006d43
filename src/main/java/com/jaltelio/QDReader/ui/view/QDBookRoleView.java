/*
 * Shows a book's characters as a two-column grid, with an optional single row of topic links above
 * it. A host calls setTag and then setData. setData fills the topic row, picks the card layout by
 * type and binds a new RecyclerListAdapter. Tapping the title opens the full character list, and
 * tapping a card opens that character's detail. On type 2 cards the like button calls toggleLike,
 * which posts the new state, updates the RoleItem in place on success and rebinds the whole grid.
 * The context must be a BaseActivity, which also supplies colours, tracking and dialogs.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.autotracker.widget.viewgroup.ViewGroupAdapter;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.entity.RoleItem;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.component.entity.TopicRecommend;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.floattextview.FloatTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookRoleDetailActivity;
import com.jaltelio.QDReader.ui.activity.BookRoleListActivity;
import com.jaltelio.QDReader.ui.adapter2.CommonViewHolder;
import com.jaltelio.QDReader.ui.adapter2.RecyclerListAdapter;
import com.jaltelio.QDReader.ui.widget.GridSpacingItemDecoration;
import com.jaltelio.QDReader.ui.widget.QDFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QDBookRoleView extends LinearLayout {
    private long bookId;
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private TextView moreView;
    private QDFlowLayout flowLayout;
    private RecyclerListAdapter adapter;
    private String title;
    /**
     * Selects the card layout in setData; only 1 and 2 produce an adapter.
     */
    private int type = 1;
    private ArrayList<RoleItem> roleItems;
    private List<TopicRecommend.TopicItem> topics;
    private LayoutInflater inflater;
    /**
     * Prefix for exposure and impression tracking; it stays null until setTag is called.
     */
    private String tag;
    public QDBookRoleView(Context context) {
        super(context);
        // The cast means this view can only be hosted by a BaseActivity; any other Context throws
        // ClassCastException here.
        activity = ((BaseActivity)context);
        init();
    }

    public QDBookRoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = ((BaseActivity)context);
        init();
    }

    private void init(){
        inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.view_book_role,this,true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = (TextView) findViewById(R.id.tv_more);
        flowLayout = (QDFlowLayout) findViewById(R.id.flow_layout);
        // Caps the topic links at one row.
        flowLayout.setMaxRows(1);
        flowLayout.setChildSpacing(DensityUtil.dp2px(14.0F));
        GridLayoutManager layoutManager = new GridLayoutManager(activity,2);
        // The decoration's column count of 2 must match the GridLayoutManager span count of 2 so
        // the gaps fall between the two columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,activity.getResources().getDimensionPixelOffset(R.dimen.length_8)));
        // With nested scrolling off, the grid moves with its scrolling parent instead of taking
        // the scroll gestures itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bookId is read when the click happens, so it reflects the most recent setData
                // call.
                BookRoleListActivity.start(activity,bookId);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> itemList) {
                if(activity != null){
                    // Cards that scroll into view are reported under the key tag + "_Role"; for
                    // example, a tag of "BookDetail" gives "BookDetail_Role".
                    activity.withList(tag+"_Role",itemList);
                }

            }
        }));

    }
    /**
     * Stores the arguments and rebuilds both the topic row and the grid adapter on every call. The
     * lists are kept by reference, so later like updates change the caller's RoleItem objects.
     */
    public void setData(final long bookId, int type, String title, ArrayList<RoleItem> roleItems, final List<TopicRecommend.TopicItem> topics){
        this.bookId = bookId;
        this.title = title;
        this.type = type;
        this.roleItems = roleItems;
        this.topics = topics;
        moreView.setText(title);
        if(topics != null && topics.size() > 0){
            flowLayout.setVisibility(VISIBLE);
            // Old topic views are cleared first so that repeated setData calls don't stack
            // duplicate links.
            flowLayout.removeAllViews();
            // Lets the tracking layer map a child position to the entry at the same index in
            // topics.
            flowLayout.setAdapter(new ViewGroupAdapter() {
                @Override
                public Object getItem(int position) {
                    return topics == null ? null: topics.get(position);
                }
            });
            for(final TopicRecommend.TopicItem item: topics){
                if (item == null) {
                    continue;
                }
                // Stamps each topic with the "roletopic" column and the book id, the same values
                // the row impression below reports.
                item.setCol("roletopic");
                item.setQDBookId(bookId);
                TextView txvTopic = new TextView(activity);
                txvTopic.setId(R.id.txvTopic);
                txvTopic.setMaxLines(1);
                txvTopic.setEllipsize(TextUtils.TruncateAt.END);
                // A blank topic name shows as an empty label.
                txvTopic.setText(!FormatUtils.isBlank(item.getTopicName()) ? item.getTopicName() : "");
                txvTopic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                txvTopic.setTextColor(activity.getColorById(R.color.color_5d78c9));
                txvTopic.setGravity(Gravity.CENTER);
                txvTopic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            // The topic's action URL goes to openUrl, which routes it through
                            // DeepLinkRouter.
                            openUrl(item.getActionUrl());
                        }
                    }
                });
                flowLayout.addView(txvTopic);
            }
            // One impression is reported for the whole topic row, keyed by tag and book id, not
            // one per topic.
            AutoTracker.trackImpression(tag,String.valueOf(bookId),"1",null,null,"roletopic",null);

        }else{
            flowLayout.setVisibility(GONE);
        }
        if(type == 1){
            adapter = new RecyclerListAdapter<RoleItem>(activity,R.layout.item_book_role_des,roleItems) {
                @Override
                public void bindItem(CommonViewHolder holder, int position, RoleItem item) {
                    if(item != null){
                        // Copies the view's current book id onto each item as it is bound.
                        item.setBookId(QDBookRoleView.this.bookId);
                        holder.setText2(R.id.tv_role_name,!TextUtils.isEmpty(item.getRoleName()) ? item.getRoleName() : "");
                        holder.setText2(R.id.tv_role_position,!TextUtils.isEmpty(item.getPosition()) ? item.getPosition() : "");
                    }
                }
            };
        }else if(type == 2){
            adapter = new RecyclerListAdapter<RoleItem>(activity,R.layout.item_book_role_last_page,roleItems) {
                @Override
                public void bindItem(CommonViewHolder holder, int position, final RoleItem item) {
                    if(item != null){
                        item.setBookId(QDBookRoleView.this.bookId);
                        ArrayList<RoleTagItem> tagList = item.getTagList();
                        holder.setText2(R.id.tv_role_name,!TextUtils.isEmpty(item.getRoleName()) ? item.getRoleName() : "");
                        holder.setText2(R.id.tv_bixin,String.valueOf(item.getLikes()));
                        // The count uses color_3b3f47 while likeStatus is 0 and color_ed424b for
                        // any other status.
                        holder.setTextColor2(R.id.tv_bixin,item.getLikeStatus() == 0 ? ContextCompat.getColor(activity,R.color.color_3b3f47) : ContextCompat.getColor(activity,R.color.color_ed424b));
                        // A likeIconStatus of 1 loads server-supplied before and after icon URLs;
                        // any other value uses the two bundled drawables. Either way the button is
                        // enabled only while likeStatus is 0, so a liked card can't be tapped
                        // again here.
                        if(item.getLikeIconStatus() ==1){
                            if(item.getLikeStatus() == 0){
                                //未点赞
                                holder.setEnabled2(R.id.ll_bixin,true);
                                holder.loadImage(R.id.iv_bixin,item.getLikeIconBefore() == null || TextUtils.isEmpty(item.getLikeIconBefore()) ? "" : item.getLikeIconBefore(),0,0);
                            }else{
                                //已点赞
                                holder.setEnabled2(R.id.ll_bixin,false);
                                holder.loadImage(R.id.iv_bixin,item.getLikeIconAfter() == null || TextUtils.isEmpty(item.getLikeIconAfter()) ? "" : item.getLikeIconAfter(),0,0);
                            }
                        }else{
                            holder.setEnabled2(R.id.ll_bixin,item.getLikeStatus() == 0);
                            holder.setImageResource2(R.id.iv_bixin,item.getLikeStatus() == 0 ? R.drawable.ic_bixin_huise : R.drawable.ic_bixin_hongse);
                        }
                        // When tags exist, the first tag's name replaces the position text.
                        if(tagList != null && tagList.size() > 0){
                            holder.setText2(R.id.tv_role_position,tagList.get(0).getTagName());
                        }else{
                            holder.setText2(R.id.tv_role_position,!TextUtils.isEmpty(item.getPosition()) ? item.getPosition() : "");
                        }

                        holder.setOnClickListener2(R.id.ll_bixin, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The like status is read at click time, so toggleLike sees the
                                // value stored by the last successful toggle.
                                toggleLike(v,bookId,item.getRoleId(),item,item.getLikeStatus());
                            }
                        });
                    }
                }
            };
        }
        adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Rows carry RoleItem data, so the cast matches what both adapters bind.
                RoleItem item = (RoleItem) data;
                if (item != null){
                    BookRoleDetailActivity.start(activity,QDBookRoleView.this.bookId,item.getRoleId());
                }
            }
        });
        // Setting a fresh adapter rebinds every card with the new data.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Flips the like state on the server: a likeStatus of 1 sends 0, and any other value sends 1.
     * The tapped view is disabled first so repeat taps can't send overlapping requests, and each
     * response path that handles the reply enables it again.
     */
    public void toggleLike(final View view, long bookId, long roleId, final RoleItem item, final int likeStatus) {
        view.setEnabled(false);
        final int status = likeStatus ==1 ? 0 : 1;
        RoleTagApi.postBookLike(activity, bookId, roleId, status, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject jsonObject = resp.toJson();
                if (jsonObject != null) {
                    // A Result of 0 means the server accepted the change; any other value only
                    // shows the server's Message.
                    if (jsonObject.optInt("Result") == 0) {
                        if (status == 1){
                            // The floating +1 appears only when a like is added, not when one is
                            // removed.
                            showLikeFloatTip(view);
                        }
                        if (likeStatus == 1){
                            // Removing a like floors the count at 0 (0 stays 0); adding one
                            // increments it (5 becomes 6).
                            item.setLikes(item.getLikes() > 0 ? item.getLikes()-1 : 0);
                        }else {
                            item.setLikes(item.getLikes()+1);
                        }
                        item.setLikeStatus(status);
                        view.setEnabled(true);
                        // A full rebind re-applies the icon, colour, count and enabled state from
                        // the updated item.
                        adapter.notifyDataSetChanged();
                        QDToast.show(activity, jsonObject.optString("Message"), Toast.LENGTH_SHORT);
                    } else {
                        QDToast.show(activity, jsonObject.optString("Message"), Toast.LENGTH_LONG);
                        view.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (resp != null) {
                    // HTTP 401 opens the activity's reward dialog instead of showing the error
                    // toast.
                    if (resp.getCode() == 401) {
                        activity.showRewardDialog();
                    } else {
                        QDToast.show(activity, resp.getErrorMessage(), Toast.LENGTH_LONG);
                    }
                    view.setEnabled(true);
                }

            }
        });
    }
    /**
     * Any exception from parsing or routing, such as a null URL, is logged instead of thrown, so a
     * bad topic link can't crash the click handler.
     */
    protected void openUrl(String url) {
        try{
            DeepLinkRouter.updateConfig(activity, Uri.parse(url));
        }catch (Exception e){
            Logger.exception(e);
        }

    }
    private void showLikeFloatTip(View view) {
        // No tip is shown without an anchor view or a logged-in user.
        if (view == null || !QDUserManager.getInstance().isLogin()){
            return;
        }
        try{
            FloatTextView floatTextView = new FloatTextView.Builder(activity)
                    .setTextColor(ContextCompat.getColor(activity, R.color.color_d23e3b))
                    .setTextSize(DensityUtil.dp2px(14.0f))
                    .setText("+1")
                    .build();
            floatTextView.show();
            floatTextView.attachView(view);
        }catch (Exception e){
            Logger.exception(e);
        }

    }

    /**
     * This overloads View.setTag(Object): a String argument resolves here and is stored only as
     * the tracking prefix, not as the view's tag. Call it before setData and before scrolling,
     * since both read it.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Exposes the grid so a host can reach its scroll state or adapter.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
