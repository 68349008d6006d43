/*
 * A LayoutInflater wrapper that leaves parsing to the inflater it wraps. For inflations by layout
 * resource id, it tags the produced view with the layout's resource name under id_namespace_tag.
 * from, wrap and inflateView return the plain platform inflater while AutoTracker is disabled.
 * cloneInContext re-wraps each clone so that child inflaters keep tagging.
 */
package com.jaltelio.QDReader.autotracker;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.autotracker.util.ViewNameHelper;

import org.xmlpull.v1.XmlPullParser;

/**
 * 重写的LayoutInflater，用Tag给inflate出来的View标记布局名称
 */

public class AutoTrackerLayoutInflater extends LayoutInflater {
    /**
     * Does all the real inflation. The parser-based overloads go straight to it, so a view
     * inflated from a parser gets no tag.
     */
    private LayoutInflater original;

    protected AutoTrackerLayoutInflater(LayoutInflater original, Context context) {
        super(original, context);
        this.original = original;
    }

    @Override
    public LayoutInflater cloneInContext(Context context) {
        // The clone passes through wrap, which checks the enabled flag again, so a clone made
        // while tracking is disabled is not wrapped.
        return AutoTrackerLayoutInflater.wrap(original.cloneInContext(context));
    }

    /**
     * 用来替代LayoutInflate.from()这个方法,来获取自定义LayoutInflater
     * @param context Activity
     * @return Custom LayoutInflater
     */
    public static LayoutInflater from(Context context) {
        if (!AutoTracker.isEnabled()) {
            return LayoutInflater.from(context);
        }

        return new AutoTrackerLayoutInflater(LayoutInflater.from(context), context);
    }

    /**
     * 把得到的LayoutInflater包装起来
     * @param inflater LayoutInflater
     * @return 包装起来的 LayoutInflater
     */
    public static LayoutInflater wrap(LayoutInflater inflater) {
        if (!AutoTracker.isEnabled()) {
            return inflater;
        }

        return new AutoTrackerLayoutInflater(inflater, inflater.getContext());
    }

    /**
     * 直接交给原始的LayoutInflater
     *
     * @param parser XmlResourceParser
     * @param root 父亲 View
     * @return inflate 出的 View
     */
    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        return original.inflate(parser, root);
    }

    /**
     * 直接交给原始的LayoutInflater
     * @param parser XmlResourceParser
     * @param root 父亲
     * @param attachToRoot 是否加到跟布局
     * @return inflate 出的 View
     */
    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        return original.inflate(parser, root, attachToRoot);
    }

    /**
     * View.inflate(context,resId,viewGroup) 的替代方法
     * @param context Context
     * @param resource 布局Id
     * @param root 父亲View
     * @return inflate 出的 View
     */
    public static View inflateView(Context context, int resource, ViewGroup root) {
        if (!AutoTracker.isEnabled()) {
            return View.inflate(context, resource, root);
        }

        // Like View.inflate, this attaches to root whenever root is non-null.
        return AutoTrackerLayoutInflater.from(context).inflate(resource, root);
    }

    /**
     * inflate 后给生成的 View 打上布局名称的 Tag
     * @param layoutResID int
     * @param root ViewGroup
     * @return View
     */
    @Override
    public View inflate(int layoutResID, ViewGroup root) {
        // The parser is closed in the finally block even when inflation throws.
        XmlResourceParser parser = this.getContext().getResources().getLayout(layoutResID);

        try {
            final View view = this.inflate(parser, root);
            // The two-argument form attaches whenever root is non-null, so the returned view is
            // root itself. For a layout that adds several children to root, only the last one gets
            // the tag.
            final boolean attachedToRoot = root != null;
            if (!attachedToRoot) {
                // 没有加到父亲View时，返回的就是布局本身
                view.setTag(AppResources.IdResources.id_namespace_tag, ViewNameHelper.getResourceName(this.getContext(), layoutResID));
            } else {
                // 加到父亲View时返回的是父亲，要取最后添加的child
                final View root0 = root.getChildAt(root.getChildCount() - 1);
                root0.setTag(AppResources.IdResources.id_namespace_tag, ViewNameHelper.getResourceName(this.getContext(), layoutResID));
            }

            return view;
        } finally {
            parser.close();
        }
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        XmlResourceParser parser = this.getContext().getResources().getLayout(resource);

        try {
            final View view = this.inflate(parser, root, attachToRoot);

            // The three-argument form attaches only when root is non-null and attachToRoot is
            // true. For example, a non-null root with attachToRoot false tags the inflated view
            // itself.
            final boolean attachedToRoot = root != null && attachToRoot;
            if (!attachedToRoot) {
                view.setTag(AppResources.IdResources.id_namespace_tag, ViewNameHelper.getResourceName(this.getContext(), resource));
            } else {
                final View root0 = root.getChildAt(root.getChildCount() - 1);
                root0.setTag(AppResources.IdResources.id_namespace_tag, ViewNameHelper.getResourceName(this.getContext(), resource));
            }

            return view;
        } finally {
            parser.close();
        }
    }
}
