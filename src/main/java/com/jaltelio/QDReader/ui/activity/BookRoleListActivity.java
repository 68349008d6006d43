/*
 * Lists the roles of one book page by page and lets the user like a role from the list. The
 * activity is the view of a RolePresenter: loadRoles chooses the page number and asks the
 * presenter for it, and the presenter reports back through showRoles, showMessage, showRole and
 * showRoleError. isRefreshing, set in loadRoles and read in showRoles, decides whether the
 * returned rows replace or extend roleList, which the adapter shares. Like clicks go through the
 * presenter, and showRole then changes the count on the row itself without reloading. A SimpleItem
 * event of type 1 on the EventBus reloads from the first page.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.component.entity.RoleItem;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.event.SimpleItem;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter2.CommonViewHolder;
import com.jaltelio.QDReader.ui.adapter2.RecyclerListAdapter;
import com.jaltelio.QDReader.ui.contract.RoleContract;
import com.jaltelio.QDReader.ui.presenter.RolePresenter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookRoleListActivity extends BaseActivity
    implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener, RoleContract.RoleView
{

    public BookRoleListActivity()
    {
        isRefreshing = false;
    }

    @Override
    public void setPresenter(RoleContract.RolePresenter obj)
    {
        bindPresenter(obj);
    }

    /**
     * The book id travels as the BOOK_ID extra, which onCreate reads; with no extra it stays 0.
     */
    public static void start(Context context, long l)
    {
        Intent intent = new Intent(context, BookRoleListActivity.class);
        intent.putExtra("BOOK_ID", l);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarEnabled(true);
        // roleList must exist before showLoadingMore, because the adapter is built around this
        // same list object.
        roleList = new ArrayList<RoleItem>();
        setContentView(R.layout.activity_role_list);
        Intent intent = getIntent();
        if (intent != null)
        {
            bookId = intent.getLongExtra("BOOK_ID", 0L);
        }
        // This order matters: onNoticeClick finds listView, showLoadingMore creates the presenter
        // and the adapter that it attaches to listView, showHeader adds the listeners, and only
        // then does loadRoles request the first page.
        onNoticeClick();
        showLoadingMore();
        showHeader();
        loadRoles(true, true);
        EventBus.getInstance().register(this);
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("mBookId", String.valueOf(bookId));
        withParams(this, hashmap);
    }

    private void onNoticeClick()
    {
        listView = (QDRefreshLayout)findViewById(R.id.recycler_view);
        listView.setLoadMoreEnable(true);
    }

    private void showLoadingMore()
    {
        presenter = new RolePresenter(this, this);
        adapter = new RoleListAdapter(this, R.layout.item_role_list, roleList);
        adapter.setOnItemClickListener(new RoleItemClickListener());
        listView.setAdapter(adapter);
        listView.setIsEmpty(false);
        setTitle(getString(R.string.juese));
    }

    private void showHeader()
    {
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
    }

    /**
     * flag true restarts at page 1 and is remembered in isRefreshing; false asks for the next
     * page. flag1 shows the full loading view. Example: after a refresh pageNum is 1, and two
     * load-mores then request pages 2 and 3.
     */
    private void loadRoles(boolean flag, boolean flag1)
    {
        // With no network, the error view gets the message for code -10004 and pageNum is left
        // unchanged, so no request is sent.
        if (!NetworkUtil.isNetworkAvailable())
        {
            listView.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (flag)
        {
            pageNum = 1;
            listView.setLoadMoreComplete(false);
        } else
        {
            pageNum = pageNum + 1;
        }
        if (flag1)
        {
            listView.showLoadingView();
        }
        isRefreshing = flag;
        if (presenter != null)
        {
            // Pages hold 20 roles; nothing is requested if the presenter has already been dropped
            // in onDestroy.
            presenter.loadRolePage(bookId, pageNum, 20);
        }
    }

    public void onLikeClick(View view, RoleItem roleitem)
    {
        if (roleitem != null)
        {
            // The current like status is passed along, so the presenter knows the state of the row
            // that was tapped.
            presenter.onRoleSelected(view, bookId, roleitem.getRoleId(), roleitem, roleitem.getLikeStatus());
        }
    }

    @Override
    public void onRefresh()
    {
        // The pull gesture already shows its own spinner, so the full loading view is not shown.
        loadRoles(true, false);
    }

    @Override
    public void onLoadMore()
    {
        loadRoles(false, false);
    }

    /**
     * i is the total number of roles, compared below with the rows held so far.
     */
    @Override
    public void showRoles(ArrayList<RoleItem> arraylist, int i)
    {
        if (isRefreshing)
        {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(String.valueOf(i)).append(getString(R.string.ge));
            // Only a refresh updates the subtitle, which shows the total followed by a unit
            // string.
            setSubTitle((CharSequence)stringbuffer.toString());
        }
        // A refresh always stops the spinner; an empty refresh result clears the old rows.
        if (isRefreshing)
        {
            listView.setRefreshing(false);
            if (arraylist != null)
            {
                roleList.clear();
            }
        }
        if (arraylist != null && arraylist.size() > 0)
        {
            roleList.addAll(arraylist);
        }
        // Example: with 45 roles in total, the third page brings roleList to 45, which matches i,
        // so load-more is marked as finished.
        if (roleList.size() == i)
        {
            listView.setLoadMoreCompleteAnimated(true, false);
        }
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessage(String s)
    {
        // An error view already on screen keeps its message and is not replaced.
        if (!listView.isErrorViewShowing())
        {
            listView.setLoadingError(s);
        }
    }

    @Override
    public void showRoleError(QDHttpResp qdhttpresp, String s, View view)
    {
        // With a null response nothing happens here, and the view passed in stays as it is.
        if (qdhttpresp != null)
        {
            // A 401 code calls showRewardDialog instead of showing the toast.
            if (qdhttpresp.getCode() == 401)
            {
                showRewardDialog();
            } else
            {
                QDToast.show(this, s, 1);
            }
            // Enables the view again so the user can retry.
            view.setEnabled(true);
        }
    }

    @Override
    public void showRoleTag(View view, RoleTagItem roletagitem, int i)
    {
    }

    /**
     * i is the new like status: 1 adds one like; any other value removes one, never going below
     * zero (0 likes stays 0). The row changes where it is, without a reload.
     */
    @Override
    public void showRole(View view, RoleItem roleitem, int i)
    {
        if (roleitem != null)
        {
            if (i == 1)
            {
                roleitem.setLikes(roleitem.getLikes() + 1);
            } else
            {
                roleitem.setLikes(roleitem.getLikes() <= 0 ? 0 : roleitem.getLikes() - 1);
            }
            roleitem.setLikeStatus(i);
            view.setEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void handleRoleEvent(SimpleItem simpleitem)
    {
        // Only events of type 1 start a reload from page 1, without the full loading view.
        if (simpleitem.getType() == 1)
        {
            loadRoles(true, false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        // After presenter is set to null, loadRoles still runs but sends no request.
        if (presenter != null)
        {
            presenter.loadComments();
            presenter = null;
        }
    }

    public void bindPresenter(RoleContract.RolePresenter rolePresenter)
    {
        if (rolePresenter != null)
        {
            // A null argument leaves the current presenter in place.
            presenter = rolePresenter;
        }
    }

    private List<RoleItem> roleList;
    private long bookId;
    private int pageNum;
    private RoleContract.RolePresenter presenter;
    private QDRefreshLayout listView;
    private RecyclerListAdapter adapter;
    /**
     * True when the request in flight started from page 1, so showRoles replaces rows instead of
     * appending.
     */
    private boolean isRefreshing;


    private class RoleListAdapter extends RecyclerListAdapter<RoleItem>
    {

        @Override
        public void bindItem(CommonViewHolder holder, int i, final RoleItem item)
        {
            ArrayList<RoleTagItem> arraylist = item.getTagList();
            if (arraylist != null && arraylist.size() > 0)
            {
                StringBuffer stringbuffer = new StringBuffer();
                // Joins at most the first five tags with " / "; for example, seven tags show only
                // the first five. A null tag adds an empty name.
                for (int index = 0; index < arraylist.size() && index <= 4; index++)
                {
                    RoleTagItem roletagitem = arraylist.get(index);
                    if (stringbuffer.length() > 0)
                    {
                        stringbuffer.append(" / ");
                    }
                    stringbuffer.append(roletagitem != null ? roletagitem.getTagName() : "");
                }
                holder.setText2(R.id.tv_role_tag, stringbuffer.toString());
            } else
            {
                holder.setText2(R.id.tv_role_tag, "");
            }
            // When getLikeIconStatus is 1, the like icon comes from the item's remote image URLs;
            // otherwise it uses the local red or grey drawable. In both cases the like button is
            // enabled only while the status is 0, so a role already liked cannot be liked again
            // from the list.
            if (item.getLikeIconStatus() == 1)
            {
                if (item.getLikeStatus() == 0)
                {
                    holder.setEnabled2(R.id.ll_bixin, true);
                    String s;
                    if (item.getLikeIconBefore() != null && !TextUtils.isEmpty(item.getLikeIconBefore()))
                    {
                        s = item.getLikeIconBefore();
                    } else
                    {
                        s = "";
                    }
                    holder.loadImage(R.id.iv_bixin, s, 0, 0);
                } else
                {
                    holder.setEnabled2(R.id.ll_bixin, false);
                    String s1;
                    if (item.getLikeIconAfter() != null && !TextUtils.isEmpty(item.getLikeIconAfter()))
                    {
                        s1 = item.getLikeIconAfter();
                    } else
                    {
                        s1 = "";
                    }
                    holder.loadImage(R.id.iv_bixin, s1, 0, 0);
                }
            } else
            {
                boolean flag;
                if (item.getLikeStatus() == 0)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                holder.setEnabled2(R.id.ll_bixin, flag);
                holder.setImageResource2(R.id.iv_bixin, item.getLikeStatus() != 0 ? R.drawable.ic_bixin_hongse : R.drawable.ic_bixin_huise);
            }
            holder.setText2(R.id.tv_role_name, TextUtils.isEmpty(item.getRoleName()) ? "" : item.getRoleName());
            String s2;
            if (!TextUtils.isEmpty(item.getPosition()))
            {
                // The position is shown in square brackets, and nothing is shown when it is empty.
                s2 = "[" + item.getPosition() + "]";
            } else
            {
                s2 = "";
            }
            holder.setText2(R.id.tv_role_position, s2);
            holder.setText2(R.id.tv_bixin, String.valueOf(item.getLikes()));
            // The like count uses one color for status 0 and another for any other status.
            int color;
            if (item.getLikeStatus() == 0)
            {
                color = ContextCompat.getColor(BookRoleListActivity.this, R.color.color_838a96);
            } else
            {
                color = ContextCompat.getColor(BookRoleListActivity.this, R.color.color_ed424b);
            }
            holder.setTextColor2(R.id.tv_bixin, color);
            // item is final so the click handler passes this row's role to onLikeClick.
            holder.setOnClickListener2(R.id.ll_bixin, new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onLikeClick(view, item);
                }
            });
        }

        RoleListAdapter(Context context, int i, List<RoleItem> list)
        {
            super(context, i, list);
        }
    }


    private class RoleItemClickListener
        implements RecyclerListAdapter.OnItemClickListener
    {

        @Override
        public void onItemClick(View view, Object obj, int i)
        {
            RoleItem roleitem = (RoleItem)obj;
            if (roleitem != null)
            {
                // Opens the role's detail screen with the same book id.
                BookRoleDetailActivity.start(BookRoleListActivity.this, bookId, roleitem.getRoleId());
            }
        }

        RoleItemClickListener()
        {
        }
    }

}
