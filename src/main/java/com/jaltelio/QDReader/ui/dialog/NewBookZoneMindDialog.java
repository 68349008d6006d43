/*
 * Shows a simple notice dialog, 260dp wide and centered, that closes when either its acknowledge
 * button or its close icon is tapped.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

public class NewBookZoneMindDialog extends BaseDialogBuilder implements View.OnClickListener {

    TextView knowView;
    ImageView closeView;
    public NewBookZoneMindDialog(Context context) {
        super(context);
    }

    @Override
    public void showFullWidth() {
        // Touches outside the window also cancel this dialog.
        setCanceledOnTouchOutside(true);
        setGravity(Gravity.CENTER);
        setWidth(DensityUtil.dpToPx(260));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.new_book_zone_mind_dialog_layout, null);
        knowView = (TextView) contentView.findViewById(R.id.i_know);//我知道了
        closeView = (ImageView) contentView.findViewById(R.id.close);//关闭按钮
        knowView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        return contentView;
    }

    /**
     * Both registered views share this handler, so any click dismisses the dialog without checking
     * the id.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
