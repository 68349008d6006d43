/*
 * A small menu strip that inflates two text buttons into this LinearLayout and forwards their taps
 * to the listener given at construction, if one was given. The inflated view is added as this
 * layout's only child. The add-to-shelf button is exposed through its getter so callers can change
 * it after creation.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.traditional.R;

public class BookMenuView extends LinearLayout {

    private TextView dislikeView;
    private TextView addShelfView;
    private BookMenuListener listener;
    protected Context context;

    public BookMenuView(Context context, BookMenuListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        initView();
    }

    /**
     * Returns the button found in the inflated layout; it is valid from the end of the constructor
     * onward.
     */
    public TextView gettvAddBookShelf() {
        return addShelfView;
    }

    protected void initView() {
        // Inflated with no parent and then added as a child, so the root's XML layout parameters
        // are not applied.
        View view = AutoTrackerLayoutInflater.from(context).inflate(R.layout.v7_bookstore_recommend_pop_view, null);
        dislikeView =(TextView) view.findViewById(R.id.tvDisLike);
        addShelfView=(TextView) view.findViewById(R.id.tvAddBookShelf);
        addView(view);

        dislikeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDislikeClick();
                }
            }
        });

        addShelfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAddBookShelfClick();
                }
            }
        });
    }

    public interface BookMenuListener {
        void onDislikeClick();

        void onAddBookShelfClick();
    }

}
