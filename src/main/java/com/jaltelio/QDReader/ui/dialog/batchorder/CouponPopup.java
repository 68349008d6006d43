/*
 * Builds a dialog that lists coupons and event info through a CouponListAdapter inside a refresh
 * layout with pull-to-refresh turned off. createContentView inflates the layout and makes the
 * close button dismiss the dialog. It then builds the adapter from the type, coupons and event
 * infos held at that moment. Values passed to setType and updateData before the content view
 * exists seed that first build. Later updateData calls rebuild the existing adapter's items and
 * notify it.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.entity.bookorder.EventInfoItem;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.CouponListAdapter;

import java.util.ArrayList;

public class CouponPopup extends BaseDialogBuilder
{
    private ImageView closeButton;
    private QDRefreshLayout recycleView;
    private TextView titleView;

    private CouponListAdapter adapter;

    private ArrayList<CouponItem> coupons = new ArrayList<>();
    private ArrayList<EventInfoItem> eventInfos = new ArrayList<>();

    /**
     * Stays -1 until setType is called, and is passed to the adapter's setCouponCount on every
     * build.
     */
    private int type = -1;

    public CouponPopup(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView()
    {
        // Order matters: setupContent reads titleView and recycleView, which initViews assigns, so
        // it has to run after it.
        initViews();
        bindListeners();
        setupContent();
        return contentView;
    }

    private void initViews()
    {
        // Inflated with no parent and stored in the builder's inherited contentView field, which
        // createContentView returns.
        contentView = inflater.inflate(R.layout.batch_order_pop_coupon_layout, null);

        if (contentView != null)
        {
            closeButton = contentView.findViewById(R.id.close);
            recycleView = contentView.findViewById(R.id.recycle_view);
            titleView = contentView.findViewById(R.id.title);
        }
    }

    private void bindListeners()
    {
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
    }

    private void setupContent()
    {
        titleView.setText(context.getString(R.string.shuoming));
        adapter = new CouponListAdapter(context);
        // Reads type as it stands when the content view is created, so setType has to be called
        // before the dialog is built for it to apply here.
        adapter.setCouponCount(type);
        adapter.buildItems(coupons, eventInfos);

        recycleView.setRefreshEnable(false);
        recycleView.setAdapter(adapter);
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void updateData(ArrayList<CouponItem> coupons, ArrayList<EventInfoItem> eventInfos)
    {
        // A null argument keeps the previously stored list in the field.
        if (coupons != null)
        {
            this.coupons = coupons;
        }

        if (eventInfos != null)
        {
            this.eventInfos = eventInfos;
        }

        // adapter is null until createContentView has run; before that only the fields change, and
        // setupContent picks them up later.
        if (adapter != null)
        {
            // Re-applies type, so a setType call made after the first build takes effect on this
            // rebuild.
            adapter.setCouponCount(type);
            adapter.buildItems(coupons, eventInfos);
            adapter.notifyDataSetChanged();
        }
    }
}
