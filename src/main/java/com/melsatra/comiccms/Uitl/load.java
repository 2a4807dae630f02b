/*
 * Shows one loading dialog built from R.layout.load, with a tinted indeterminate spinner and a
 * message. show first calls closeload, so repeated calls replace the dialog instead of stacking
 * them. closeload dismisses the dialog if it is showing and clears the stored references.
 */
package com.melsatra.comiccms.Uitl;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.comiccms.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class load {
    private static View vw;
    private static MaterialAlertDialogBuilder materialAlertDialogBuilder;
    private static Dialog dialog;
    private static ProgressBar progressload;
    private static TextView loadtextvw;
    private load(){}

    public static void show(Context context,String text,boolean cancelable){
        closeload();
        vw = LayoutInflater.from(context).inflate(R.layout.load, null, false);
        progressload = vw.findViewById(R.id.progressload);
        loadtextvw = vw.findViewById(R.id.loadtext);
        loadtextvw.setText(text);
        // The tint applies to the spinner's indeterminate animation.
        progressload.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#1c3655")));
        materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context).setView(vw);
        // When cancelable, back or an outside tap can close the dialog without closeload; the
        // isShowing check in closeload covers that case.
        materialAlertDialogBuilder.setCancelable(cancelable);
        dialog = materialAlertDialogBuilder.show();
    }



    public static void closeload(){
        if (dialog != null && dialog.isShowing()){
            // A failure while dismissing is only logged, and the references are cleared anyway.
            try {
                dialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        materialAlertDialogBuilder = null;
        dialog = null;
    }
}
