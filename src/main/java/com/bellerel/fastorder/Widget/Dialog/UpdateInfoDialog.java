/*
 * A title-less dialog built from widget_update_info_dialog that shows a title, one text field, and
 * confirm and cancel buttons. Callers set the title and the button listeners, then read the
 * entered text with getText; the buttons do not close the dialog themselves, so the listeners must
 * dismiss it.
 */
package com.bellerel.fastorder.Widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bellerel.fastorder.R;

/**
 * 修改信息对话框：标题、一个输入框、取消和确定按钮。
 */
public class UpdateInfoDialog extends Dialog {

    private final TextView tv_title;
    private final EditText et_info;

    public UpdateInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The findViewById lookups below only work after setContentView, so this order must stay.
        setContentView(R.layout.widget_update_info_dialog);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        et_info = (EditText) findViewById(R.id.et_dialog_info);
    }

    public void setTitleText(String title) {
        tv_title.setText(title);
    }

    /**
     * Exposes the field itself so callers can set hints, input type or filters on it.
     */
    public EditText getEdit() {
        return et_info;
    }

    public String getText() {
        return et_info.getText().toString();
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(listener);
    }
}
