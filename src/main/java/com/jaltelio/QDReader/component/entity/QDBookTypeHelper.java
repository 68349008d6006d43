/*
 * Loads a book cover into an ImageView through GlideLoaderUtil, choosing the cover kind by
 * comparing a numeric book type with QDBookType ids. AUDIO and COMIC values get their own cover
 * kind. Every other value, including the text and publication types and any unknown number, is
 * loaded as BOOK. The same default drawable is passed for both drawable arguments.
 */
package com.jaltelio.QDReader.component.entity;

import android.widget.ImageView;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;

public class QDBookTypeHelper {
    public static void setBookCover(long QDBookId, int mQDBookType, ImageView iv){
        if(mQDBookType == QDBookType.AUDIO.getValue()){
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, QDBookId, iv, ResourceIds.DrawableIds.defaultcover_v640, ResourceIds.DrawableIds.defaultcover_v640);
        }else if(mQDBookType == QDBookType.COMIC.getValue()){
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, QDBookId, iv, ResourceIds.DrawableIds.defaultcover_v640, ResourceIds.DrawableIds.defaultcover_v640);
        }else{
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, QDBookId, iv, ResourceIds.DrawableIds.defaultcover_v640, ResourceIds.DrawableIds.defaultcover_v640);
        }
    }

    /**
     * Chooses the cover kind the same way as the method above, but calls loadCoverWithCallback,
     * passing 0 for its extra argument and handing the callback to the loader.
     */
    public static void setBookCover(long QDBookId, int mQDBookType, ImageView iv, GlideImageLoaderConfig.LoadCallback callback){
        if(mQDBookType == QDBookType.AUDIO.getValue()){
            GlideLoaderUtil.loadCoverWithCallback(GlideLoaderUtil.CoverType.AUDIO, QDBookId, iv, ResourceIds.DrawableIds.defaultcover_v640, ResourceIds.DrawableIds.defaultcover_v640, 0, callback);
        }else if(mQDBookType == QDBookType.COMIC.getValue()){
            GlideLoaderUtil.loadCoverWithCallback(GlideLoaderUtil.CoverType.COMIC, QDBookId, iv, ResourceIds.DrawableIds.defaultcover_v640, ResourceIds.DrawableIds.defaultcover_v640, 0, callback);
        }else{
            GlideLoaderUtil.loadCoverWithCallback(GlideLoaderUtil.CoverType.BOOK, QDBookId, iv, ResourceIds.DrawableIds.defaultcover_v640, ResourceIds.DrawableIds.defaultcover_v640, 0, callback);
        }
    }
}
