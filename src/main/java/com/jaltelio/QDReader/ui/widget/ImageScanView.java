/*
 * Lists image folders found on the device and hands the chosen folder to the activity. refresh
 * starts a scan through LocalImageHelper, and the callback replaces the shared groups map and
 * folderNames list, then sets a new adapter built in the same order. The click listener uses
 * folderNames and groups, so positions on screen and folder names stay matched.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.LocalImageHelper;
import com.jaltelio.QDReader.ui.activity.ImageScanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * First page of ImageScanActivity: the device's image folders, each with its picture count.
 * Choosing a folder hands its images to the activity and opens the grid page. The context must be
 * an ImageScanActivity.
 */
public class ImageScanView extends FrameLayout {
    private ImageScanActivity activity;
    private ListView listView;
    private final List<String> folderNames = new ArrayList<>();
    private HashMap<String, List<String>> groups = new HashMap<>();

    public ImageScanView(Context context) {
        super(context);
        // Any other kind of context makes this cast throw ClassCastException.
        activity = (ImageScanActivity) context;
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match folderNames because the labels are built by walking folderNames
                // in order.
                String name = folderNames.get(position);
                // The folder name, the map key, is what setImageUrl receives.
                activity.setImageUrl(name);
                activity.setImagePaths(groups.get(name));
                activity.goToPage(1);
            }
        });
    }

    /**
     * Scans the device's images again and lists their folders.
     */
    public void refresh() {
        LocalImageHelper.scanImageFolders(activity, new LocalImageHelper.FolderScanCallback() {
            @Override
            public void onScanned(HashMap<String, List<String>> groupMap) {
                // groups is replaced before the names, so a click can only find names that are
                // keys of the current map.
                groups = groupMap;
                folderNames.clear();
                // HashMap key order is not fixed, so the folder order may differ from one scan to
                // the next.
                folderNames.addAll(groupMap.keySet());
                List<String> labels = new ArrayList<>();
                for (String name : folderNames) {
                    // For example, a folder "Camera" with 12 images is shown as "Camera (12)".
                    labels.add(name + " (" + groupMap.get(name).size() + ")");
                }
                // A new adapter on each scan replaces the whole list at once.
                listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
            }

            @Override
            public void onScanError(String errorMsg) {
                // On an error the previous list stays as it was and only a toast is shown.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
