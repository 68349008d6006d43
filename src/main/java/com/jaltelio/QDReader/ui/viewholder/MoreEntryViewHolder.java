/*
 * Builds the "more" row at the end of a list section. entryType selects the button label, and a
 * tap on the whole row opens a square or list screen for a result. Types 0 to 2 each start a
 * screen, and type 3 only gets a label. The context is cast to an Activity, so these rows must sit
 * inside one.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnListActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnSquareActivity;

public class MoreEntryViewHolder extends BaseViewHolder {

    /* 更多  可用来延伸至其他界面*/
    public View rootView3; //布局根元素
    private TextView skipButton; //设置更多按钮

    public MoreEntryViewHolder(final View view, final int entryType) {
        super(view);
        // rootView comes from BaseViewHolder and is the same view passed in, so both supply the
        // same context.
        final Context context = rootView.getContext();
        rootView3 = rootView.findViewById(R.id.layoutRoot);
        skipButton = (TextView) rootView.findViewById(R.id.btnSkip);
        skipButton.setVisibility(View.VISIBLE);
        if (entryType == 0) {
            skipButton.setText(view.getContext().getString(R.string.shudan_guanzhu));
        } else if (entryType == 1) {
            skipButton.setText(view.getContext().getString(R.string.zhuanlan_guangchang));
        } else if (entryType == 2 || entryType == 3) {
            skipButton.setText(view.getContext().getString(R.string.search_more_searchresult));
        }

        rootView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entryType == 0) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, QDRecomSquareActivity.class);
                    activity.startActivityForResult(intent, 1014);
                } else if (entryType == 1) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, SpecialColumnSquareActivity.class);
                    intent.putExtra("type", 0);
                    activity.startActivityForResult(intent, 1029);
                }else if (entryType == 2) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, SpecialColumnListActivity.class);
                    // Type 2 opens the column list with type extra 1 and the same request code
                    // 1029 as the square.
                    intent.putExtra("type", 1);
                    activity.startActivityForResult(intent, 1029);
                }
            }
        });
    }

    /**
     * This listener belongs to the button, separate from the root-row listener set in the
     * constructor.
     */
    public void setSkipClickListener(View.OnClickListener listener) {
        skipButton.setOnClickListener(listener);
    }

    public void setSkipText(String text) {
        // Null or empty text is ignored, so the type-based label stays in place.
        if (text != null && text.length() > 0 && skipButton != null) {
            skipButton.setText(text);
        }
    }
}
