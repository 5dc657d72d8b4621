/*
 * Holds a login response: Gson fills result from the JSON key "result", and the object can move
 * between Android components as a Parcel. writeToParcel writes the parent's fields first and then
 * result. The Parcel constructor reads them back in that same order through super(in), so the two
 * methods must change together.
 */
package com.vellaren.myindomaret.response.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vellaren.myindomaret.response.BaseResponse;

import java.io.Serializable;

public class LoginObj extends BaseResponse implements Serializable {
    private static final String TAG = LoginObj.class.getSimpleName();

    @SerializedName("result")
    @Expose
    private LoginResult result;

    public LoginObj() {
    }

    public LoginResult getResult() {
        return result;
    }

    public void setResult(LoginResult result) {
        this.result = result;
    }


    /**
     * Called by CREATOR to rebuild an instance; LoginResult's class loader is passed to readValue
     * so it can resolve that type when restoring result.
     */
    protected LoginObj(Parcel in) {
        super(in);
        result = (LoginResult) in.readValue(LoginResult.class.getClassLoader());
    }

    public static final Parcelable.Creator<LoginObj> CREATOR = new Parcelable.Creator<LoginObj>() {
        @Override
        public LoginObj createFromParcel(Parcel in) {
            return new LoginObj(in);
        }

        @Override
        public LoginObj[] newArray(int size) {
            return new LoginObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(result);
    }

}
