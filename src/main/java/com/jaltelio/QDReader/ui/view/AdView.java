/*
 * Shows one advertisement for the placement key in pos, fetched from AdApi and drawn in one of
 * three layouts chosen by adType. requestAd and fetchAd send the request. A successful response
 * becomes a QDADItem that bindItem turns into an image, text or image-with-text layout. The view
 * starts GONE and turns VISIBLE only when content is placed; for images that happens only after
 * the bitmap loads. One shared click listener handles closing, download links and ordinary ad
 * clicks. Closing stores a timestamp that isShownToday reads to stop further requests for the rest
 * of that calendar day.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.component.api.AdApi;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.QDScaleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AdView extends RelativeLayout {
    /**
     * Selects which builder bindItem uses; bindItem reads it at call time, so set it with
     * setADType before binding.
     */
    public enum ADType {
        IMAGE,  // 图片类型，只有一张图
        TEXT,   // 文字类型，可以有点击效果
        LEFT_IMAGE_RIGHT_TEXT // 左边是图，右边是文字 ，整个设计是图片在上，下面是文字的布局
    }
    /**
     * true:固定广告的长宽比
     * false:广告大小会根据图片大小变化
     */
    private boolean fixedSize = false;
	/**
	 * Read only when an IMAGE ad is built; when true, imageCorner becomes the image's corner
	 * radius.
	 */
	private boolean hasCorner;
	/**
	 * Taken as dp and converted to pixels in showImage; the default is 2.
	 */
	private int imageCorner=2;//圆角角度
	public void setHasFixedWidthAndHeight(boolean has){
		fixedSize = has;
	}
	public void setADType(ADType type){
		adType = type;
	}
	public void setImageTypeADHasCorner(boolean has){
		hasCorner = has;
	}
	
    /**
     * Placement key sent to AdApi and used in the "ad_" settings key and in tracking event names;
     * every request path returns early while it is blank.
     */
    String pos;
    /**
     * Set by the close branch of the click listener; once true, requestAd and fetchAd do nothing
     * for the rest of this instance's life.
     */
    private boolean closed = false;
    ImageView closeView;
    /**
     * Last bound item; the click listener passes it to clickListener and openAction.
     */
    QDADItem adItem;
    ADType adType = ADType.IMAGE;

    BaseActivity activity;
    
    String text;

    /**
     * The context must be a BaseActivity, because it is cast and then used for requests, inflation
     * and tracking; any other Context type throws ClassCastException.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (BaseActivity)context;
        init();
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = (BaseActivity)context;
        init();
    }

    /**
     * Builds the view in code with its placement key already set, so it can request right away.
     */
    public AdView(Context context, String pos) {
        super(context);
        this.activity = (BaseActivity)context;
        this.pos = pos;
        init();
    }
    
    /**
     * Adds a TrumpetView for a text ad, hides it when the text is empty, routes its text clicks to
     * the shared listener and shows this view.
     */
    private void setLayout(String s) {
		TrumpetView view = new TrumpetView(this.getContext());
		if(!TextUtils.isEmpty(s)) {
			view.setText(s);
		} else {
			view.setVisibility(GONE);
		}
		this.addView(view);
		view.setTextOnClickListener(adClickListener);
		setVisibility(VISIBLE);
	}

    public void setPos(String pos) {
        this.pos = pos;
    }

    /**
     * Starts hidden, so an empty placement takes no space until an ad is bound.
     */
    private void init() {
        setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        setVisibility(View.GONE);
    }

    /**
     * Returns without a request when the view is closed, when pos is blank, or when the ad was
     * closed earlier today. Both placements are tried, but requestAdAt only sends for the one
     * equal to pos, so at most one request goes out; bookId ties the ad to a book.
     */
    public void requestAd(long bookId, AdLoadCallback loadCallback) {
        if (closed) {
            return;
        }
        if (FormatUtils.isBlank(pos)) {
            return;
        }
        if (isShownToday()) {
            return;
        }
        requestAdAt(bookId, loadCallback, "newlastpage");
        requestAdAt(bookId, loadCallback, "newshowbook");
    }

    /**
     * The callback always gets an answer. It receives true with the item when the first element of
     * Data is an object. It receives false with null on a null JSON body, a missing or non-zero
     * Result, a missing or empty Data array, or a network failure.
     */
    private void requestAdAt(long bookId, final AdLoadCallback loadCallback, String position) {
        if (FormatUtils.isBlank(pos)) {
            return;
        }

        if (pos.equals(position)) {
            AdApi.getAdByPositionAndBook(activity, position, bookId, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    JSONObject json = resp.toJson();
                    if (json != null && json.optInt("Result", -1) == 0) {
                        // optJSONArray returns null when "Data" is missing, and that case is
                        // handled like an empty array.
                        JSONArray array = json.optJSONArray("Data");
                        // Only the first ad in the array is used; further entries are ignored.
                        JSONObject data = array != null ? array.optJSONObject(0) : null;
                        if (data != null) {
                            adItem = new QDADItem(data,1);
                            bindItem(adItem);
                            if (loadCallback != null) {
                                loadCallback.onLoaded(true, adItem);
                            }
                        } else {
                            if (loadCallback != null) {
                                loadCallback.onLoaded(false, null);
                            }
                        }
                    } else if (loadCallback != null) {
                        loadCallback.onLoaded(false, null);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    if (loadCallback != null) {
                        loadCallback.onLoaded(false, null);
                    }
                }
            });
        }
    }

    /**
     * Requests an ad for pos with no book (-1) and does not consult isShownToday. Returns true
     * when a request was sent, and false when the view is closed or pos is empty; the result
     * arrives later through loadCallback.
     */
    public boolean fetchAd(final AdLoadCallback loadCallback) {
        if (!closed) {
            if (pos != null && pos.length() != 0) {
                AdApi.getAdByPositionAndBook(activity, pos, -1L, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        JSONObject json = resp.toJson();
                        if (json != null) {
                            if (json.optInt("Result", -1) == 0) {
                                JSONArray array = json.optJSONArray("Data");
                                if (array != null) {
                                    JSONObject data = array.optJSONObject(0);
                                    adItem = new QDADItem(data,3);
                                }
                                if (adItem != null) {
                                    bindItem(adItem);
                                    if (loadCallback != null) {
                                        loadCallback.onLoaded(true, adItem);
                                    }
                                }
                            } else if (loadCallback != null) {
                                loadCallback.onLoaded(false, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp errorResp) {
                        if (loadCallback != null) {
                            loadCallback.onLoaded(false, null);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the existing children first, so rebinding replaces the previous ad instead of
     * stacking views. A null item leaves the view empty without changing its visibility. Otherwise
     * adType picks the builder, and each builder sets VISIBLE only when it has content to show.
     */
    public void bindItem(QDADItem item) {
        removeAllViews();

        if (item == null) {
            return;
        }
        adItem = item;
        
        switch (adType) {
        case IMAGE:
        	showImage(item);
			break;
		case TEXT:
			showText(item);
			break;
		case LEFT_IMAGE_RIGHT_TEXT: 
			showImageBelowText(item);
			break;
		default:
			break;
        }
    }
    
    

    /**
     * The layout is added whenever the description is non-blank, whatever the image URL, and the
     * whole inflated row is the click target.
     */
    private void showImageBelowText(QDADItem item) {
        if(!FormatUtils.isBlank(item.description)) {
        	View v=  LayoutInflater.from(activity).inflate(R.layout.ad_text_img_down, null);
        	
        	TextView title = (TextView) v.findViewById(R.id.title);
        	title.setText(item.description);
        	v.setOnClickListener(adClickListener);
        	
        	String imgurl = item.ADImage;
        	ImageLoader.load((ImageView) v.findViewById(R.id.img), imgurl);
        	this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    		setVisibility(VISIBLE);
        }
    }

	/**
	 * Stores the text and hands it to setLayout; a blank ADText adds nothing and leaves the view
	 * hidden.
	 */
	private void showText(QDADItem item) {
		if (!FormatUtils.isBlank(item.ADText)) {
			text = item.ADText;
			setLayout(text);
		}
	}
	/**
	 * A ViewFlipper holding one QDScaleImageView is added at once, but this view becomes visible
	 * only in the preload success callback, so a failed image load leaves the ad GONE.
	 */
	private void showImage(final QDADItem item) {
		if (FormatUtils.isBlank(item.ADImage)) {
			return;
		}
    	final ViewFlipper vf = new ViewFlipper(activity);
        this.addView(vf, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        closeView = new ImageView(activity);
        // The click listener recognises the close button by this id and runs its close branch.
        closeView.setId(R.id.ad_view_close);
        closeView.setImageResource(R.drawable.cancel_icon);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeView.setPadding(10, 10, 10, 10);

        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final QDScaleImageView scaleView = new QDScaleImageView(activity);
        if(hasCorner){
    		scaleView.setCornerRadius(ComicUtil.Screen.dpToPx(getContext(), imageCorner));
    	}
        scaleView.setBorderColor(0);
        vf.addView(scaleView, lp);
        scaleView.setOnClickListener(adClickListener);

        String adImage = item.ADImage;
        ImageLoader.preload(getContext(), adImage, new GlideImageLoaderConfig.LoadCallback() {
            @Override
            public void onSuccess(Bitmap resource) {
                if (!fixedSize) {
                    // The bitmap's width and height are passed as the aspect ratio, so a 720x180
                    // image gives a 4:1 ratio; with fixedSize the view keeps its own ratio.
                    scaleView.setAspectRatio(resource.getWidth(), resource.getHeight());
                }
                scaleView.setImageBitmap(resource);
                
                setVisibility(VISIBLE);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
	}
	/**
	 * Shared by every ad layout; the clicked view's id decides the branch.
	 */
	OnClickListener adClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
            // Closing hides the view, blocks further requests from this instance, and stores the
            // current time under "ad_" plus pos, which isShownToday compares by calendar date.
            if (v.getId() == R.id.ad_view_close) {
                setVisibility(View.GONE);
                closed = true;
                QDConfig.getInstance().SetSetting("ad_" + pos, System.currentTimeMillis() + "");
            } else if (v.getId() == R.id.download) {
            	Intent intent = new Intent();
            	intent.setAction("android.intent.action.VIEW");
            	String url = (String)v.getTag();
            	IdNamePair idNamePair = new IdNamePair(20161022, url);
            	UedasUidLoader.track("qd_AD_" + pos, false , idNamePair);
            	Uri content_url = Uri.parse(url);
            	intent.setData(content_url);
            	activity.startActivity(intent);
            	setVisibility(View.GONE);
            	} else {
            	// Any other click is tracked, reported to clickListener first, and then the item's
            	// ActionUrl is routed.
            	activity.trackEvent("qd_AD_" + pos, false);
                if (clickListener != null) {
                    clickListener.onItemClick(adItem);
                }
                if (adItem != null) {
                	openAction(adItem);
                }
            }
		}
	};
    /**
     * Formats the stored close time and the current time as yyyy-MM-dd strings in the default time
     * zone and compares them. A close at 23:50 therefore blocks requests only until midnight. The
     * stored default "0" means never closed.
     */
    private boolean isShownToday() {
        boolean shown = false;
        long time = Long.parseLong(QDConfig.getInstance().GetSetting("ad_" + pos, "0"));
        
        if (time != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            shown = sdf.format(new Date(time)).equals(sdf.format(new Date(System.currentTimeMillis())));
        }
        
        return shown;
    }

    /**
     * Hands a non-blank ActionUrl to DeepLinkRouter; a blank URL does nothing.
     */
    private void openAction(QDADItem adItem) {
        if (!FormatUtils.isBlank(adItem.ActionUrl)) {
            DeepLinkRouter.updateConfig(activity, Uri.parse(adItem.ActionUrl));
        }
    }

    public interface AdItemClickListener {
        void onItemClick(QDADItem item);
    }

    /**
     * ret is true only together with a non-null item; failures pass false and null.
     */
    public interface AdLoadCallback {
        void onLoaded(boolean ret, QDADItem item);
    }

    public void setClickListener(AdItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    /**
     * showImage reads this once while building, so set it before an IMAGE ad is bound.
     */
    public void setImageTypeCorner(int corner){
		this.imageCorner = corner;
	}
    
    public int getImageTypeCorner(){
		return this.imageCorner;
	}
    
    /**
     * Optional; while null, ad clicks are still tracked and routed through openAction.
     */
    private AdItemClickListener clickListener;
}
