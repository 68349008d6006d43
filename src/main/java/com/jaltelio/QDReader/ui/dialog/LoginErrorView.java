/*
 * Provides the content view for a login-error dialog. One option dismisses the given DialogHelper
 * and opens the forgot-password page in a browser; the other only dismisses.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class LoginErrorView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private DialogHelper listener;
    public LoginErrorView(Context context, DialogHelper listener) {
        super(context);
        this.context=context;
        this.listener=listener;
        initView();
    }

    private void initView(){
        // Inflated without a parent and then added, so the layout parameters of the inflated root
        // are not applied.
        View view= LayoutInflater.from(context).inflate(R.layout.multi_loginerror_view,null);
        addView(view);
        view.findViewById(R.id.mSearchPwdTextView).setOnClickListener(this);
        view.findViewById(R.id.mCancelTextView).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.mSearchPwdTextView){
            goToSearchPwd();
        }else if(v.getId()==R.id.mCancelTextView){
            if(listener!=null)listener.dismiss();
        }
    }

    /**
     * The context must be a BaseActivity, because it is cast to one to open the browser; the
     * helper is dismissed first when it is present.
     */
    private void goToSearchPwd(){
        if(listener!=null)listener.dismiss();
        ((BaseActivity)context).openBrowser(Urls.getForgetPasswordUrl());
    }
}
