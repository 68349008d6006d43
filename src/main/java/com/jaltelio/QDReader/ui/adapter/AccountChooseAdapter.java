/*
 * Draws each string in the list as one row of the account_login_choose layout, with the stored
 * user name placed in front of it. setUserName must be called before the first row is drawn,
 * because getView calls indexOf on userName.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class AccountChooseAdapter extends ArrayAdapter<String> {
    private String userName;
    public AccountChooseAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_login_choose, null);
        }
        int emailIndex = userName.indexOf("@");
        if (emailIndex !=-1) {
            userName = userName.substring(0,emailIndex);
        }

        ((TextView) convertView.findViewById(R.id.txtItem)).setText(userName+getItem(position));
        return convertView;
    }

    public void setUserName(String name) {
        this.userName = name;
    }
}
