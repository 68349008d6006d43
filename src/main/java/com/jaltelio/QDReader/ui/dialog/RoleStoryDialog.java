/*
 * Builds the dialog's user list: createContentView inflates the layout, attaches a
 * RoleStoryContributeAdapter and starts the request. The request's callback later fills the
 * adapter's top users and users from the response. The adapter exists before loadUsers runs, so
 * the callback always has one to fill.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.entity.UserInfo;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RoleStoryContributeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * All editors and contributors of a role story, opened from the "more" slot of the story page.
 * They are loaded from the stories-detail API (bookId and the page's id as roleId) when the view is first built:
 * Data.Editors as the top strip, Data.Contributors as the grid.
 */
public class RoleStoryDialog extends BaseDialogBuilder {
    private long bookId;
    private long chapterId;
    private RoleStoryContributeAdapter adapter;

    public RoleStoryDialog(Context context, long bookId, long chapterId) {
        super(context);
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    @Override
    protected View createContentView() {
        View view = inflater.inflate(R.layout.dialog_role_story, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RoleStoryContributeAdapter(context);
        recyclerView.setAdapter(adapter);
        loadUsers();
        return view;
    }

    private void loadUsers() {
        // Asks for page 1 with up to 100 entries; only this one page is ever requested.
        RoleTagApi.requestRolePage(context, bookId, chapterId, 1, 100, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String message, int code) {
                JSONObject data = json.optJSONObject("Data");
                // A non-zero Result or a missing Data object counts as failure and shows the
                // server's Message; the list stays as it was.
                if (json.optInt("Result") != 0 || data == null) {
                    QDToast.show(context, json.optString("Message"), false);
                    return;
                }
                // Editors go to the top users and Contributors to the users; either may be null
                // when its array is absent.
                adapter.setTopUsers(parseUsers(data.optJSONArray("Editors")));
                adapter.setUsers(parseUsers(data.optJSONArray("Contributors")));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(QDHttpResp resp, String message) {
                QDToast.show(context, message, false);
            }
        });
    }

    /**
     * Converts the JSON array to UserInfo objects with Gson, going through its string form; the
     * TypeToken keeps the List's element type at runtime. A missing array gives null, not an empty
     * list.
     */
    private List<UserInfo> parseUsers(JSONArray array) {
        if (array == null) {
            return null;
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<UserInfo>>() {
        }.getType());
    }
}
