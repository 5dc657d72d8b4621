package com.vellaren.myindomaret.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning "please wait" dialog the screens show while a request runs; theme 0 is the default.
 */
public class ProgressDialogUtil extends ProgressDialog {

    public ProgressDialogUtil(Context context, int theme) {
        super(context, theme);
        setMessage("Mohon tunggu...");
        setIndeterminate(true);
    }
}
