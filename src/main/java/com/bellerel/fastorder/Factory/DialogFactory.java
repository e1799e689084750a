/*
 * Builds a dialog from an int type code: 102 gives an UpdateInfoDialog for the given context, and
 * any other code returns null, so callers must check the result.
 */
package com.bellerel.fastorder.Factory;

import android.app.Dialog;
import android.content.Context;

import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;

/**
 * 对话窗工厂
 */

public class DialogFactory {

    public static Dialog createDialog(int dialogType, Context context) {
        Dialog dialog;

        switch (dialogType) {
            // 更新店铺信息对话框
            case 102:
                dialog = new UpdateInfoDialog(context);
                break;
            default:
                return null;
        }


        return dialog;
    }
}
