/*
 * Shows non-cancelable Material alert dialogs with the app's dialog background, either one button
 * with UtwOnclickA or two buttons with UtwOnclickB. Each show call builds a new dialog and
 * overwrites both static references, so Close reaches only the most recently shown dialog.
 */
package com.melsatra.comiccms.Uitl;

import android.app.Dialog;
import android.content.Context;

import com.melsatra.comiccms.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ShowUtw {
    /**
     * The builder is public and static; Close checks it only to see whether show has run.
     */
    public static MaterialAlertDialogBuilder materialAlertDialogBuilder;
    // 当前显示的对话框
    private static Dialog dialog;
    private ShowUtw() {
    }
    public static void show(Context context,String Title, String message, String Affirm, UtwOnclickA utwOnclickA){
        materialAlertDialogBuilder =  new MaterialAlertDialogBuilder(context);
        dialog = materialAlertDialogBuilder.setTitle(Title)
                .setBackground(context.getDrawable(R.drawable.dialog))
                .setPositiveButton(Affirm, (dialog, which) -> {
                    if (utwOnclickA != null) {
                        utwOnclickA.click();
                        dialog.cancel();
                    } else {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setMessage(message)
                .show();
    }

    public static void show(Context context,String Title, String message, String Affirm,String Cancel, UtwOnclickB utwOnclickB) {
        materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context);
        dialog = materialAlertDialogBuilder.setTitle(Title)
                .setBackground(context.getDrawable(R.drawable.dialog))
                .setPositiveButton(Affirm, (dialog, which) -> {
                    if (utwOnclickB != null) {
                        utwOnclickB.clickA();
                        dialog.cancel();
                    } else {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(Cancel, (dialog, which) -> {
                    if (utwOnclickB != null) {
                        utwOnclickB.clickB();
                        dialog.cancel();
                    } else {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setMessage(message)
                .show();
    }

    public interface UtwOnclickA{
        void click();
    }

    public interface UtwOnclickB{
        void clickA();
        void clickB();
    }
    public static void Close(){
        // The isShowing check skips a dialog that a button click has already closed.
        if (materialAlertDialogBuilder != null && dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
