/*
 * Pairs a role view with its presenter. The presenter loads a page of roles by id with an enable
 * flag and a count, and it reacts to a role or role tag being chosen from a View. The view shows
 * the role list, a single role or tag against that View and position, errors tied to a view, and
 * messages.
 */
package com.jaltelio.QDReader.ui.contract;

import android.view.View;

import com.jaltelio.QDReader.component.entity.RoleItem;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

public interface RoleContract {
    interface RoleView extends BaseView<RolePresenter> {
        void showRoles(ArrayList<RoleItem> mRoles, int isEnable);

        void showRole(View textView, RoleItem item, int position);

        void showRoleTag(View textView, RoleTagItem item, int position);

        void showRoleError(QDHttpResp error, String s, View iv);

        void showMessage(String message);
    }

    interface RolePresenter {
        void loadComments();

        void onRoleTagSelected(View textView, RoleTagItem item);

        void onRoleSelected(View textView, long bookId, long roleId, RoleItem item, int position);

        void loadRolePage(long id, int isEnable, int roleCount);
    }
}
