/*
 * Fills a placeholder row for empty lists. The constructor picks the message text and top icon
 * from emptyType 0 to 7. For types 0 and 1 it also wires the go-to text to open a square screen
 * for a result. The view's context must be an Activity, because those taps cast it before calling
 * startActivityForResult.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnSquareActivity;

public class EmptyStateViewHolder extends BaseViewHolder {

    /**
     * 空界面状态
     */
    public EmptyStateViewHolder(View view, final int emptyType) {
        super(view);
        final Context context = view.getContext();
        // Type 6 and any unknown type leave this null, and passing null below removes any top
        // icon.
        Drawable drawable = null;
        TextView iconAndMessageView = (TextView) view.findViewById(R.id.tvIconAndMessage);
        TextView gotoTextView = (TextView) view.findViewById(R.id.tvGoTo);
        iconAndMessageView.setVisibility(View.VISIBLE);
        // Types 0 and 1 show the go-to text and type 7 hides it. Types 2 to 6 keep the layout's default visibility
        // even though a tap there does nothing.
        if (emptyType == 0) {
            iconAndMessageView.setText(view.getContext().getString(R.string.shouchang_description));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
            gotoTextView.setVisibility(View.VISIBLE);
        } else if (emptyType == 1) {
            iconAndMessageView.setText(view.getContext().getString(R.string.my_special_column_empty_label));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
            gotoTextView.setVisibility(View.VISIBLE);
        } else if (emptyType == 2) {
            iconAndMessageView.setText(view.getContext().getString(R.string.empty_content_title));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
        } else if (emptyType == 3) {
            iconAndMessageView.setText(view.getContext().getString(R.string.zanwudongtai));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
        } else if (emptyType == 4) {
            iconAndMessageView.setText(view.getContext().getString(R.string.zanwuzhuanti));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
        } else if (emptyType == 5) {
            iconAndMessageView.setText(view.getContext().getString(R.string.zanwutuijianzhuanlanzhu));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
        } else if (emptyType == 6) {
            iconAndMessageView.setText(view.getContext().getString(R.string.zanwuwenzhang));
        } else if (emptyType == 7) {
            iconAndMessageView.setText(view.getContext().getString(R.string.special_column_square_empty_label));
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.v7_recombooklist);
            gotoTextView.setVisibility(View.GONE);
        }

        iconAndMessageView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        gotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyType == 0) {
                    // The cast needs the view's context to be an Activity. 1014 is the request
                    // code the host receives in onActivityResult.
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, QDRecomSquareActivity.class);
                    activity.startActivityForResult(intent, 1014);
                } else if (emptyType == 1) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, SpecialColumnSquareActivity.class);
                    // The square opens with type extra 0 and result code 1029.
                    intent.putExtra("type", 0);
                    activity.startActivityForResult(intent, 1029);
                }
            }
        });
    }


}
