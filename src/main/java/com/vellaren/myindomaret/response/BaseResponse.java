/*
 * Holds the status part that every server answer shares. Gson fills status_code, message and
 * errors, while exceptionMsg is set only through setExceptionMsg. Both isSuccess and
 * getAppendError let exceptionMsg win over whatever the server sent. The object can cross screens
 * as a Parcel or as a Serializable.
 */
package com.vellaren.myindomaret.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields every server answer carries. exceptionMsg is set locally when no answer could be read.
 */
public class BaseResponse implements Parcelable, Serializable {

    @SerializedName("status_code")
    @Expose
    private int statusCode;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("errors")
    @Expose
    private List<String> errors = new ArrayList<>();

    private String exceptionMsg;

    public BaseResponse() {
    }

    /**
     * Reads the four fields in exactly the order writeToParcel writes them; reordering either side
     * mixes up the values.
     */
    protected BaseResponse(Parcel in) {
        statusCode = in.readInt();
        message = in.readString();
        errors = in.createStringArrayList();
        exceptionMsg = in.readString();
    }

    public boolean isSuccess() {
        // A missing status_code leaves the int at 0, which counts as failure.
        return exceptionMsg == null && statusCode == 1;
    }

    /**
     * The local exception message if there is one, else the server's errors, one a line.
     */
    public String getAppendError() {
        if (exceptionMsg != null) {
            return exceptionMsg;
        }
        StringBuilder sb = new StringBuilder();
        if (errors != null) {
            for (String error : errors) {
                sb.append(error).append(" \n");
            }
        }
        // Errors a and b give "a \nb \n"; an empty or null list falls back to message, which may
        // itself be null.
        return sb.length() > 0 ? sb.toString() : message;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(message);
        dest.writeStringList(errors);
        dest.writeString(exceptionMsg);
    }
}
