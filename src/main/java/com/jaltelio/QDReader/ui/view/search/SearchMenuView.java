/*
 * Drop-down panel over the search results that lists either sort orders (type 0) or filter tags
 * (type 1) in a RecyclerView and hands the chosen parameters back to an owner listener. The owner
 * supplies option lists through setData and the current parameters through setContentValues, then
 * calls show. The adapter reports picks back into this view as a DataChangeListener. Confirm taps,
 * shadow taps and hide forward the working values to the owner's listener. A global layout
 * listener sizes the list to its content within the shadow area and shows a confirm bar only for
 * filters.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.DataChangeListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterItem;
import com.jaltelio.QDReader.component.entity.search.SearchOrderItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchFilterAdapter;

import java.util.ArrayList;

public class SearchMenuView extends RelativeLayout implements Handler.Callback, View.OnClickListener, DataChangeListener {
    SearchFilterAdapter adapter;
    Context context;
    /**
     * Type 1 is Animation.RELATIVE_TO_SELF, so this moves the menu from its own position up by its
     * full height (Y from 0 to -1).
     */
    TranslateAnimation hideAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
    UiHandler helper;


    ArrayList<SearchOrderItem> orderItems;
    ArrayList<SearchFilterItem> filterItems;


    /**
     * Receives the chosen parameters; it is dereferenced without a null check in onClick, onUpdate
     * and onDelete, so setOnParamsChangeListener must run before the menu can be clicked or
     * hidden.
     */
    DataChangeListener paramsListener;
    /**
     * Last height recorded by layoutListener; the filter branch compares the measured range with
     * it to skip re-applying layout params.
     */
    int lastScrollRange = 0;
    LayoutInflater inflater;

    // Sizes the option list to its content, limited by the height of the shadow area
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = recyclerView.getHeight();
            int shadowHeight = shadowView.getHeight();
            int measuredHeight = recyclerView.computeVerticalScrollRange();
            // Order menus, or a list with no height yet, take min(content, shadow): 900 px of
            // content in a 600 px shadow gives a 600 px list; the confirm bar is hidden for them.
            if (type != 1 || height == 0) {
                if (measuredHeight != 0) {
                    int listHeight = measuredHeight > shadowHeight ? shadowHeight : measuredHeight;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, listHeight);
                    recyclerView.setLayoutParams(params);
                    lastScrollRange = measuredHeight;
                }
                sureLayout.setVisibility(View.GONE);
            } else {
                // Filter menus reserve 76 dp below the list for the confirm bar: with a 1000 px
                // shadow, a 200 px bar and 900 px of content, 900 + 200 >= 1000, so the list gets
                // 800 px and lastScrollRange becomes 800.
                int bottomLayoutHeight = DensityUtil.dpToPx(76.0f);
                if (measuredHeight + bottomLayoutHeight >= shadowHeight) {
                    if (measuredHeight != lastScrollRange) {
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, shadowHeight - bottomLayoutHeight);
                        recyclerView.setLayoutParams(params2);
                        lastScrollRange = shadowHeight - bottomLayoutHeight;
                    }
                } else if (lastScrollRange != measuredHeight && measuredHeight != 0) {
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(-1, measuredHeight);
                    recyclerView.setLayoutParams(params3);
                    lastScrollRange = measuredHeight;
                }
                sureLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    RelativeLayout menuLayout;
    RecyclerView recyclerView;
    LinearLayout sureLayout;
    TextView sureView;
    View shadowView;
    /**
     * Working parameters; starts empty, is replaced by setContentValues with the owner's map and
     * by the adapter's onInsert, and is what onClick, onUpdate and onDelete forward.
     */
    ContentValues contentValues;
    int type;
    /**
     * Slides from one own-height above (Y -1) down into place.
     */
    TranslateAnimation showAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);

    public SearchMenuView(Context context2) {
        super(context2);
        context = context2;
        initView();
    }

    public SearchMenuView(Context context2, AttributeSet attributeSet) {
        super(context2, attributeSet);
        context = context2;
        initView();
    }

    public SearchMenuView(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        context = context2;
        initView();
    }

    /**
     * Inflates into this layout and registers this view as the adapter's change listener, so
     * option picks arrive at onInsert and onUpdate below.
     */
    private void initView() {
        contentValues = new ContentValues();
        inflater = LayoutInflater.from(context);
        helper = new UiHandler(this);
        inflater.inflate(R.layout.search_menu_view, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.condition_list);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        sureLayout = (LinearLayout) findViewById(R.id.sure_layout);
        sureView = (TextView) findViewById(R.id.sure);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Auto-measure is switched on before the manager is attached.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Re-sizes the list on every global layout pass, since its content height is only known
        // after the adapter has laid out rows.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        adapter = new SearchFilterAdapter(context);
        recyclerView.setAdapter(adapter);
        shadowView = findViewById(R.id.shadow);
        adapter.setChangeListener(this);
        shadowView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    /**
     * Binds filters for type 1 or orders for type 0 before the slide-in; if setData has not
     * supplied both lists, the adapter keeps whatever it showed before.
     */
    public void show(int type2) {
        setType(type2);
        setVisibility( VISIBLE);
        showAnimation.setDuration(200);
        menuLayout.startAnimation(showAnimation);
        menuLayout.setVisibility(VISIBLE);
    }

    /**
     * Hides the view at once while starting a 500 ms slide-out, then reports the current
     * parameters through onDelete, so every close, including one after a confirm, reaches the
     * listener's onDelete.
     */
    public void hide() {
        setVisibility(GONE);
        hideAnimation.setDuration(500);
        menuLayout.startAnimation(hideAnimation);
        menuLayout.setVisibility(GONE);
        this.setVisibility(View.GONE);
        onDelete(contentValues);
    }

    /**
     * A null argument leaves the stored list in place, so one list can be replaced alone; the raw
     * lists are stored without element checks.
     */
    public void setData(ArrayList arrayList, ArrayList arrayList2) {
        try {
            if (arrayList != null) {
                this.orderItems = arrayList;
            }
            if (arrayList2 != null) {
                this.filterItems = arrayList2;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * After reset, show binds nothing until setData supplies both lists again.
     */
    public void reset() {
        this.orderItems = null;
        this.filterItems = null;
        if(adapter!=null){
            adapter.clearOptions();
        }
    }

    public void setContentValues(ContentValues values) {
        this.contentValues = values;
    }

    public void setOnParamsChangeListener(DataChangeListener onParamsChangeListener) {
        this.paramsListener = onParamsChangeListener;
    }

    /**
     * A shadow tap reports onDelete; a confirm tap drops pageIndex from the working values and
     * reports onInsert. Both paths end in hide, which calls onDelete itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shadow:
                onDelete(contentValues);
                break;
            case R.id.sure:
                contentValues.remove("pageIndex");
                paramsListener.onInsert(contentValues);
                break;
        }
        hide();
    }

    /**
     * Under the Handler.Callback contract, false marks the message as not handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    /**
     * type is stored even when no data is bound, because layoutListener reads it on the next
     * layout pass.
     */
    private void setType(int type2) {
        type = type2;
        if (this.orderItems != null && this.filterItems != null) {

            loadAdapterData(type);

        }
    }

    private void loadAdapterData(int type) {
        if (adapter != null) {
            if (type == 1) {
                adapter.bindOptions(contentValues, this.filterItems, 1);
            } else if (type == 0) {
                adapter.bindOptions(contentValues, this.orderItems, 0);
            }
        }
    }

    @Override
    public void onInsert(ContentValues values) {
        try{

            // Logs every parameter the adapter sends, then adopts the adapter's map as the working
            // values; nothing reaches the owner until confirm or hide.
            for(String key:values.keySet())
            {
                Logger.d("key:"+key+"   value:"+values.get(key));

            }

            contentValues = values;

        }catch (Exception e){
            Logger.exception(e);
        }
    }

    /**
     * An adapter update counts as a final pick: it forwards the working contentValues, not the
     * passed values, and closes the menu.
     */
    @Override
    public void onUpdate(ContentValues values) {
                paramsListener.onInsert(contentValues);
        hide();
    }

    /**
     * Ignores its argument and forwards the working contentValues.
     */
    @Override
    public void onDelete(ContentValues values) {
        paramsListener.onDelete(contentValues);
    }
}
