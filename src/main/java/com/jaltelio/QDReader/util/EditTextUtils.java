/*
 * Small EditText helpers that cap input length and place the cursor at the end of the text.
 */
package com.jaltelio.QDReader.util;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

public class EditTextUtils {
  public static void setMaxLength(EditText editText, int maxCount) {
    InputFilter[] filters = new InputFilter[1];
    InputFilter.LengthFilter fLength = new InputFilter.LengthFilter(maxCount);
    filters[0] = fLength;
    // setFilters replaces the whole filter array, so any earlier input filters on the field are
    // dropped and only the length cap remains.
    editText.setFilters(filters);
  }

  /**
   * 将光标移动到文字最后
   * @param mEditText 文本框
   */
  public static void moveCursorToEnd(EditText mEditText) {
    CharSequence charSequence = mEditText.getText();
    // Only spannable text can hold a selection; for other text the cursor is left where it is.
    if (charSequence instanceof Spannable) {
      Spannable spanText = (Spannable) charSequence;
      Selection.setSelection(spanText, charSequence.length());
    }
  }
}
