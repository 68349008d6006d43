/*
 * Builds and shows a share-and-more dialog for a WebView from a page-supplied JSON object. The
 * flags ShowShare, ShowComplain and ShowAddress choose which parts appear. The share grid gets a
 * ShareItem read from ShareItem. The item list starts with a refresh entry, adds complaint and
 * address entries, and then appends the page's OtherItems. The complaint and address URLs start
 * from built-in defaults and are replaced by matching CloudConfig web tools. A click on index 0
 * reloads the page, other clicks with a URL go to DeepLinkRouter, and every click dismisses the
 * dialog.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.entity.ShareMoreItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebShareHelper {

    public static void showShareDialog(final WebView webView, final JSONObject webParams) {
        if (webParams == null || webView == null)
            return;

        final Context context = webView.getContext();

        // optBoolean gives false for a missing key, so the share grid is off unless the page asks
        // for it.
        boolean showShare = webParams.optBoolean("ShowShare");

        // Stays null when sharing is off or ShareItem is absent, and the dialog receives that
        // null.
        ShareItem shareItem = null;

        if (showShare) {
            JSONObject shareItemParams = webParams.optJSONObject("ShareItem");

            if (shareItemParams != null) {
                shareItem = new ShareItem();
                shareItem.BookId = -1;
                // The default of 5 applies only when the key is absent. A present but non-numeric
                // value yields optInt's 0.
                if (shareItemParams.has("ShareType")) {
                    shareItem.ShareType = shareItemParams.optInt("ShareType");
                } else {
                    shareItem.ShareType = 5;
                }
                // optString yields an empty string for each missing field.
                shareItem.shareOption = shareItemParams.optString("ShareOption");
                shareItem.Title = shareItemParams.optString("Title");
                shareItem.Description = shareItemParams.optString("Description");
                shareItem.Url = shareItemParams.optString("Url");
                shareItem.ImageUrl = shareItemParams.optString("ImageUrl");
            }
        }

        final ShareMoreDialog dialog = new ShareMoreDialog(context, shareItem, true);

        List<ShareMoreItem> moreItems = new ArrayList<>();
        String complaintUrl = "QDReaderHant://support.qq.com/product/15342";
        String addressUrl = "QDReaderHant://h5.bookapp.example/Atom.axd/Api/Invite/Contact";

        // The refresh entry always comes first; the click handler treats which 0 as reload.
        moreItems.add(new ShareMoreItem(R.drawable.v7_ic_shuaxin_heise, context.getResources().getString(R.string.shuaxin)));

        boolean showComplaint = webParams.optBoolean("ShowComplain");

        boolean showAddress = webParams.optBoolean("ShowAddress");

        if (showComplaint || showAddress) {
            // The cloud config is read only when one of the two entries will be shown. A later
            // tool with the same key overwrites an earlier one, and a matching tool without a Url
            // gives an empty string.
            JSONArray webTools = CloudConfig.getInstance().getWebTools();

            if (webTools != null && webTools.length() > 0) {
                for (int i = 0; i < webTools.length(); i ++) {
                    JSONObject tool = webTools.optJSONObject(i);

                    if (tool != null && "Complaint".equals(tool.optString("Key"))) {
                        complaintUrl = tool.optString("Url");
                    } else if (tool != null && "Address".equals(tool.optString("Key"))) {
                        addressUrl = tool.optString("Url");
                    }
                }
            }
        }

        //投诉入口
        if (showComplaint)
            moreItems.add(new ShareMoreItem(R.drawable.v7_ic_jubao_heise, context.getResources().getString(R.string.tousu), complaintUrl));

        //地址入口
        if (showAddress)
            moreItems.add(new ShareMoreItem(R.drawable.v7_ic_dizhi_heise, context.getResources().getString(R.string.tianxie_dizhi), addressUrl));

        JSONArray customItems = webParams.optJSONArray("OtherItems");

        if (customItems != null && customItems.length() > 0) {
            for (int i = 0; i < customItems.length(); i ++) {
                // Entries that are not JSON objects are skipped. Missing Text, Icon or Url become
                // empty strings.
                JSONObject tool = customItems.optJSONObject(i);

                if (tool != null) {
                    String text = tool.optString("Text");
                    String icon = tool.optString("Icon");
                    String actionUrl = tool.optString("Url");

                    moreItems.add(new ShareMoreItem(icon, text, actionUrl));
                }
            }
        }

        dialog.setShowShareGrid(showShare)
            .setMoreItems(moreItems)
            .setItemClickListener(new ShareMoreDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, ShareMoreItem item, int which) {
                    if (which == 0) {
                        if (webView != null) {
                            webView.reload();
                        }
                    } else {
                        // Items with a blank action URL only dismiss the dialog.
                        if (!FormatUtils.isBlank(item.actionUrl)) {
                            DeepLinkRouter.updateConfig(context, Uri.parse(item.actionUrl));
                        }
                    }

                    // The dialog is dismissed after every click, including refresh.
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

        dialog.show();
    }
}
