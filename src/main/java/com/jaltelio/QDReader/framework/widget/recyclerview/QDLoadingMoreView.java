/*
 * Footer row shown while a list loads more: a spinner runs until loading is reported complete,
 * then a text message replaces it. The child views are looked up after inflation, so this view
 * must come from a layout that has the spinkitView and txvInfo children. setLoadMoreComplete needs
 * those children to exist.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.R;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;

public class QDLoadingMoreView  extends LinearLayout{
    private SpinKitView progressView;
    private TextView infoTextView;

    public QDLoadingMoreView(Context context) {
        super(context);
    }

    public QDLoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so they are looked up here rather than in
        // the constructors.
        initViews();
    }

    private void initViews(){
        progressView = (SpinKitView) findViewById(R.id.spinkitView);
        infoTextView = (TextView) findViewById(R.id.txvInfo);
        // The spinner starts running as soon as the row is inflated.
        progressView.setColor(Color.parseColor("#D5D9E0"));
        progressView.start();
    }

    public void setLoadMoreComplete(boolean flag){
        if (flag) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(R.string.recycler_view_loading_more_empty);
        } else {
            // false only swaps visibility back; the message text stays as it was last set.
            progressView.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The null check covers calls made before inflation. Because the spinner copies this
        // visibility, making the row visible also shows the spinner, so setLoadMoreComplete(true)
        // must come afterwards to hide it again.
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }

    public TextView getInfoText(){
        return infoTextView;
    }

}
