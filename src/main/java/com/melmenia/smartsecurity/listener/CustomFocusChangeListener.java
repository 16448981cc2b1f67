/*
 * Clears a text field's hint while it has focus and puts it back when focus leaves, keeping the
 * hint in the view's tag meanwhile.
 */
package com.melmenia.smartsecurity.listener;

import android.view.View;
import android.widget.EditText;

/**
 * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
 */
public class CustomFocusChangeListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Cast without a check, so this listener must only be set on EditText views.
        EditText editText = (EditText) v;
        if (hasFocus) {
            // 提示文字暂存在控件的tag里
            editText.setTag(editText.getHint());
            editText.setHint("");
        } else {
            // If focus leaves without having been gained through this listener, the tag is empty
            // and the hint becomes null.
            editText.setHint((CharSequence) editText.getTag());
        }
    }
}
