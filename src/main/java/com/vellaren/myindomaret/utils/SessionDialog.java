package com.vellaren.myindomaret.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.vellaren.myindomaret.LoginActivity;

/**
 * The alert for status_code 3 (session over): its only button opens the login screen on a new
 * task, so Back cannot return to the screen that showed it.
 */
public class SessionDialog {

    public static void show(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Session anda telah habis, harap login kembali!")
                .setCancelable(false)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                });
        builder.create().show();
    }
}
