/*
 * Shows or hides the new user's entry each time updateState runs, based on the cloud config and
 * the training info. The view does not watch these itself, so the host calls updateState,
 * onStateChange or refreshLimitedState when the shelf page or the user's state changes. A tap
 * marks the entry as awaiting the welfare and opens the training page.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingInfoItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.NewUserTrainingDetailActivity;

/**
 * The new user's entry on the bookshelf: the gift or task icon with the training slogan. It shows
 * on the shelf page (position 0) only, while the user is a free-reading or limited-free freshman;
 * a tap opens the training page. After that tap it waits for the welfare to be received, and
 * shows the task icon until clearAwaitingWelfare.
 */
public class BookShelfNewUserTrainingView extends LinearLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView sloganView;
    private boolean awaitingWelfare;
    /**
     * This is the last position given to updateState, kept so refreshLimitedState can run the
     * check again for the same page.
     */
    private int position;

    public BookShelfNewUserTrainingView(Context context) {
        super(context);
        init(context);
    }

    public BookShelfNewUserTrainingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sloganView = new TextView(context);
        addView(sloganView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void updateState(int position) {
        this.position = position;
        boolean eligible = CloudConfig.getInstance().isFreeReadingUser() || CloudConfig.getInstance().isFreshmanLimitFree();
        // Any position but 0, or a user who is neither a free-reading user nor a limited-free
        // freshman, hides the entry; position 1, for example, is always GONE whatever the config
        // says.
        if (position != 0 || !eligible) {
            setVisibility(GONE);
            return;
        }
        NewUserTrainingInfoItem info = NewUserTrainingInfoItem.getInstance();
        // The gift icon shows only while a gift is available and no tap is pending; after a tap
        // the task icon shows even if the gift is still offered.
        boolean gift = info.isGiftAvailable() && !awaitingWelfare;
        iconView.setImageResource(gift ? R.drawable.new_user_float_free_icon : R.drawable.new_user_float_task_icon);
        sloganView.setText(info.getSlogan());
        setVisibility(VISIBLE);
    }

    public void onStateChange(int position) {
        updateState(position);
    }

    /**
     * Re-evaluates the view after the limited-free state changed on the server.
     */
    public void refreshLimitedState() {
        updateState(position);
    }

    public void clearAwaitingWelfare() {
        // This only clears the flag; the icon changes at the next updateState.
        awaitingWelfare = false;
    }

    public void onHide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The icon is not redrawn here, so the task icon appears only from the next updateState.
        awaitingWelfare = true;
        getContext().startActivity(new Intent(getContext(), NewUserTrainingDetailActivity.class));
    }
}
