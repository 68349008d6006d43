/*
 * Lists debug action URLs loaded from the actionurl.cfg file and lets the user fire or edit them.
 * onCreate parses the file into actionItems, the single list read by the adapter, the click
 * handler and the long-click editor. A tap sends the row's URL to DeepLinkRouter.updateConfig. A
 * long press opens an edit dialog that replaces that row's URL in memory and refreshes the list;
 * the file itself is not rewritten here.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDDebugActionActivity extends Activity {
    /**
     * Filled once in onCreate and indexed by list position in every handler; it starts empty, so a
     * missing or unreadable file yields an empty list.
     */
    ArrayList<ActionItem> actionItems;

    public QDDebugActionActivity() {
        actionItems = new ArrayList<ActionItem>();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_action_list);

        // The expected content is a JSON object with an ActionUrlList array of entries that carry
        // ActionUrl and Des strings, e.g. {"ActionUrlList":[{"ActionUrl":"x","Des":"y"}]} gives
        // one row showing x above y.
        byte[] data = FileUtil.readBytes(AppContext.getContext(), "actionurl.cfg");
        if (data != null) {
            try {
                String jsonStr = new String(data, "utf-8");
                JSONObject object = new JSONObject(jsonStr);
                JSONArray actionlist = object.optJSONArray("ActionUrlList");
                if (actionlist != null && actionlist.length() > 0) {
                    for (int i = 0; i < actionlist.length(); i++) {
                        JSONObject item = actionlist.optJSONObject(i);
                        ActionItem actionItem = new ActionItem();
                        actionItem.actionUrl = item.optString("ActionUrl");
                        actionItem.description = item.optString("Des");
                        actionItems.add(actionItem);
                    }
                }
            } catch (Exception ex) {
                // A parse failure is only logged, and entries added before the failure stay in the
                // list.
                ThrowableExtension.printStackTrace(ex);
            }
        }

        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ActionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into actionItems because the adapter shows the list
                // in the same order.
                String actionurl = actionItems.get(position).actionUrl;
                DeepLinkRouter.updateConfig(QDDebugActionActivity.this, Uri.parse(actionurl));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Guards against stale positions; when the guard or dialog creation fails, false
                // is returned so the long press is not consumed.
                if (actionItems != null && position >= 0 && position < actionItems.size()) {
                    final DialogHelper dialog =
                            DialogUtils.createEditDialog(QDDebugActionActivity.this, "", "", "请输入新的ActionUrl", "确定", "取消");

                    if (dialog != null) {
                        EditText etActionUrl = dialog.getEditTextView();
                        if (etActionUrl != null) {
                            // Prefills the editor with the current URL so it can be edited rather
                            // than retyped.
                            etActionUrl.setText(actionItems.get(position).actionUrl);
                        }

                        dialog.setPositiveButton(R.string.queding, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                EditText etActionUrl = dialog.getEditTextView();
                                if (etActionUrl != null) {
                                    String actionUrl = dialog.getEditText();
                                    // A blank entry shows a toast and returns before dismiss,
                                    // leaving the stored URL unchanged.
                                    if (FormatUtils.isBlank(actionUrl)) {
                                        QDToast.show(QDDebugActionActivity.this, "ActionUrl不能为空", Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    // Writes the new URL into the same item object;
                                    // notifyDataSetChanged then makes getView redraw the row with
                                    // it.
                                    actionItems.get(position).actionUrl = actionUrl;
                                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                }
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.setNegativeButton(R.string.quxiao, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adapter over actionItems; getItem returns the row's URL string rather than the ActionItem,
     * and every row reports id 0, so the handlers rely on position.
     */
    class ActionAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int position) {
            return getActionUrl(position);
        }

        @Override
        public int getCount() {
            return actionItems.size();
        }

        public String getActionUrl(int i) {
            return actionItems.get(i).actionUrl;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView with a 45dp minimum height is built on each call, showing the URL and
            // the description on two lines.
            TextView textView = new TextView(getApplicationContext());
            textView.setMinHeight(DensityUtil.dpToPx(45.0F));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(ContextCompat.getColor(QDDebugActionActivity.this, R.color.color_4a4a4a));
            textView.setText(actionItems.get(position).actionUrl + "\n" + actionItems.get(position).description);
            return textView;
        }
    }

    /**
     * Holder for one parsed entry; actionUrl is mutable so the long-press editor can replace it in
     * place.
     */
    class ActionItem
    {
        String actionUrl;
        String description;
    }
}
