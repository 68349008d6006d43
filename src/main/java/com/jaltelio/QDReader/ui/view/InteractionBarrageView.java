/*
 * Shows one line of scrolling barrage text at a time, with a head view and an optional toast line
 * above it, inside an inflated layout. Callers register a text list per type with
 * addBarrageMessages. showBarrage(type) then gives that list to the BarrageView and starts
 * scrolling, and hideBarrage stops it. The view serves as the Handler.Callback for the UiHandler
 * handed to the BarrageView but consumes no messages.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.VoteLogItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.customerview.BarrageView;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 互动栏弹幕View
 */
public class InteractionBarrageView extends FrameLayout implements Handler.Callback {

    private BarrageView mBarrageView;
    private TextView mToastView;
    private View mHeadView;
    /**
     * Maps a type to its barrage texts, with firstMsg first and then each log's Msg; only the
     * latest list per type is kept.
     */
    private Map<Integer, ArrayList<String>> mBarragesText;

    public InteractionBarrageView(Context context) {
        super(context);
        initView();
    }

    public InteractionBarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InteractionBarrageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    public void initView(){
        // Inflated with no parent and then added as a child, so the layout's root attributes are
        // not used as layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_interaction_tool_content_barrage, null);
        mToastView = (TextView) view.findViewById(R.id.toastView);
        mHeadView = view.findViewById(R.id.headView);
        mBarrageView = (BarrageView) view.findViewById(R.id.interaction_barrage_view);
        mBarrageView.setHandler(new UiHandler(this));
        mBarrageView.setShowType(1);
        mBarrageView.setShowItemNum(1);
        mBarrageView.setHasItemBackground(false);
        addView(view);
    }

    public void setBarrageViewToast(String toastText) {
        // The literal text "null" is treated like an empty string and hides the toast; the head
        // view is left as it is on that path.
        if (TextUtils.isEmpty(toastText) || "null".equals(toastText)) {
            mToastView.setVisibility(GONE);
            return;
        }
        mToastView.setText(toastText);
        mToastView.setVisibility(VISIBLE);
        mHeadView.setVisibility(VISIBLE);
    }

    public void addBarrageMessages(int type, String firstMsg,
                                   ArrayList<VoteLogItem> logList) {
        // Created lazily on the first call.
        if (mBarragesText == null) {
            mBarragesText = new HashMap<>();
        }
        ArrayList<String> barragesText = new ArrayList<>();
        barragesText.add(firstMsg);
        for (VoteLogItem voteLogItem : logList) {
            barragesText.add(voteLogItem.Msg);
        }
        // Replaces any list stored earlier for the same type.
        mBarragesText.put(type, barragesText);
    }

    public void setBarrageViewVisibility(int visibility) {
        Logger.e("setBarrageViewVisibility", "" + visibility);
        mBarrageView.setVisibility(visibility);
        mHeadView.setVisibility(visibility);
        // Any visibility change hides the toast line, even when the barrage is being shown.
        mToastView.setVisibility(View.GONE);

    }

    public void showBarrage(int type) {
        // Nothing scrolls until at least one type has been registered.
        if (mBarragesText == null || mBarragesText.size() == 0) {
            return;
        }
        //更新数据 开启滚动
        mBarrageView.setData(mBarragesText.get(type));
        mBarrageView.startScroll();
    }

    public void hideBarrage() {
        mBarrageView.stopScroll();
        //将mHeadView置为INVISIBLE，隐藏时仍占据空间
        mHeadView.setVisibility(INVISIBLE);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is consumed here.
        return false;
    }

    /**
     * The listener type accepted by InteractionContract.setBarrageCallBack.
     */
    public interface BarrageTextListener {
        void onBarrageText(String barrageMsg);
    }
}
