/*
 * Holds the views for phone SMS verification: the phone number box, the code box and the get-code
 * text. It binds nothing itself; callers use the public fields to read input and set up behaviour.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

/**
 * 手机号短信验证
 */
public class PhoneValidateViewHolder extends RecyclerView.ViewHolder {
    public EditText phoneNumberEdit;
    public EditText validateCodeEdit;
    public TextView getValidateCodeText;

    public PhoneValidateViewHolder(View itemView) {
        super(itemView);

        phoneNumberEdit = (EditText) itemView.findViewById(R.id.edit_phone_number);
        validateCodeEdit = (EditText) itemView.findViewById(R.id.edit_validate_code);
        getValidateCodeText = (TextView) itemView.findViewById(R.id.text_get_validate_code);
    }

}
