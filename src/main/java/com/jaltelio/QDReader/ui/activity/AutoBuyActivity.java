/*
 * Shows the auto-subscription list screen. onCreate sets the content view first, so onNoticeClick
 * can set the title and a help button that opens the help page, and showLoadingMore can find the
 * AutoBuyView and ask it to render with this activity.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AutoBuyView;

import java.util.HashMap;

/**
 * 自动订阅列表
 */
public class AutoBuyActivity extends BaseActivity {

    private AutoBuyView autoBuyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.activity_autobuy);
        onNoticeClick();
        showLoadingMore();
        withParams(this, new HashMap<>());
    }

    private void onNoticeClick() {
        setTitle(getString(R.string.zidong_dingyue));
        setMoreButton(getString(R.string.help), new View.OnClickListener()
        {
            public void onClick(View v)
            {
                openBrowserWithBottom(Urls.getAutoBuyHelpUrl(), true);
            }

        });
    }

    private void showLoadingMore() {
        // This lookup only succeeds because setContentView has already inflated the layout in
        // onCreate.
        autoBuyView = (AutoBuyView) findViewById(R.id.autobuy_view);
        autoBuyView.showAutoBuy(this);
    }
}
