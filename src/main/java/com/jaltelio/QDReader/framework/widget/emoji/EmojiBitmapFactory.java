/*
 * Supplies emoji images and groups emoji codes into pages. loadEmoji returns a bitmap from
 * ImageCache under the key "emoji" plus the id, and decodes it from the asset folder when it is
 * missing or recycled. getPages reads the index file, one integer code per line, into `items`. It
 * then cuts the list into pages of pageSize items, pads a short page with blank items and ends
 * every page with a delete-button item. `items` is never cleared, so each getPages call appends
 * the codes read again.
 */
package com.jaltelio.QDReader.framework.widget.emoji;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.widget.R2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EmojiBitmapFactory{
    private int pageSize = 20;

    private List<EmojiItem> items = new ArrayList<EmojiItem>();

    public static Bitmap loadEmoji(Context context, int resId){
        Bitmap bmp = null;

        try {
            //先找缓存
            bmp = ImageCache.getBitmap("emoji" + resId);
            if (bmp == null || bmp.isRecycled()) {
                bmp = BitmapDecoder.loadEncodedBitmap(context, "emoji" + resId, "emoji/newface_" + resId + ".PNG", 20, 20);
            }
        } catch (Exception e) {
            // Any failure is printed and the method returns null or whatever was found before the
            // failure.
            ThrowableExtension.printStackTrace(e);
        }

        return bmp;
    }

    /**
     * 获取所有的页
     * */
    public List<List<EmojiItem>> getPages(){
        try {
            List<String> lines = new ArrayList<String>();
            byte[] bytes = FileUtil.readBytes(AppContext.getContext(), "emoji/index.txt");
            // A missing or unreadable index gives null bytes, and the method then returns null.
            if(bytes != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    lines.add(tempString);
                }
                
                for(String s : lines){
                    EmojiItem item = new EmojiItem();
                    // Each line must be a plain integer. A blank or non-numeric line throws
                    // NumberFormatException, which the IOException catch below does not handle.
                    item.code = Integer.valueOf(s);
                    
                    items.add(item);
                }
                
                int pageCount = pageCount(items.size());
                // An empty index gives zero pages and the method returns null, not an empty list.
                if(pageCount > 0){
                    List<List<EmojiItem>> pages = new ArrayList<List<EmojiItem>>();
    
                    for(int i = 0; i < pageCount; i++){
                        List<EmojiItem> page = buildPage(i);
                        
                        if(page != null){
                            pages.add(page);
                        }
                    }
    
                    return pages;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        
        return null;
    }
    
    private int pageCount(int totalSize){
        int count = 0;
        
        try {
            BigDecimal x = new BigDecimal(String.valueOf(totalSize));
            BigDecimal y = new BigDecimal(String.valueOf(pageSize));
            
            // This is the ceiling of size / pageSize. For example, 45 items give 2.25 and so 3
            // pages. Two decimal places are enough here because any count divided by 20 is exact
            // at that precision.
            count = (int) Math.ceil(x.divide(y, 2, BigDecimal.ROUND_HALF_EVEN).doubleValue());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        
        return count;
    }
    
    private List<EmojiItem> buildPage(int page){
        List<EmojiItem> pageItems = null;
        
        try {
            int start = page * pageSize;
            // For page 2 of 45 items, start is 40 and end is 60, clipped to 45, so 5 real items
            // are taken.
            int end = start + pageSize;
            if(end > items.size()){
                end = items.size();
            }
            
            pageItems = new ArrayList<EmojiItem>();
            pageItems.addAll(items.subList(start, end));
            
            //如果这一页不满pageSize，要补上空的
            if(pageItems.size() < pageSize){
                // The blanks keep code and resId at 0. The 5-item page above gets 15 of them.
                for(int i = pageItems.size(); i < pageSize; i++) {
                    pageItems.add(new EmojiItem());
                }
            }
            
            //加上删除按钮
            if(pageItems.size() == pageSize){
                EmojiItem item = new EmojiItem();
                item.code = -1;
                item.resId = R2.Drawable2.face_del_icon;

                pageItems.add(item);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // On any failure the page becomes null, and getPages drops it instead of adding it.
            pageItems = null;
        }

        return pageItems;
    }
}
