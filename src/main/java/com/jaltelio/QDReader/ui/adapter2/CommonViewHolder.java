/*
 * A general RecyclerView holder that caches child views by id, so each id is normally looked up
 * with findViewById only once per holder. Chained setters cover text, color, enabled state,
 * images, visibility, click listeners and URL image loads. Each setter fetches the view through
 * findView, casts it to the type it needs, and returns the holder so calls can be chained.
 */
package com.jaltelio.QDReader.ui.adapter2;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Starts with room for 8 ids and grows as more distinct ids are looked up.
     */
    private final SparseArray<View> views;

    public CommonViewHolder(View view) {
        super(view);
        views = new SparseArray<View>(8);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A lookup that found nothing stores null, which reads back as absent, so a missing id is
        // searched for again on each call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public CommonViewHolder setText2(int viewId, String text) {
        TextView textView = (TextView) findView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setTextColor2(int viewId, int color) {
        TextView textView = (TextView) findView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public CommonViewHolder setEnabled2(int viewId, boolean enabled) {
        View view = findView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public CommonViewHolder setImageResource2(int viewId, int resId) {
        ImageView imageView = (ImageView) findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setCompoundDrawable(int viewId, Drawable drawable) {
        TextView textView = (TextView) findView(viewId);
        // Puts the drawable at the right and clears the other three sides. setCompoundDrawables
        // uses the drawable's existing bounds, so they must be set beforehand.
        textView.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    public CommonViewHolder setVisibility2(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder loadImage(int viewId, String url, int width, int height) {
        ImageView imageView = (ImageView) findView(viewId);
        GlideLoaderUtil.loadWithPlaceholder(imageView, url, width, height);
        return this;
    }

}
