/*
 * Gson fills these fields from the login answer, and with no setters the getters only expose what
 * was parsed. Five JSON names match the SettingUtil keys MyProfileFragment reads, and token
 * matches the key TebakHargaService reads.
 */
package com.vellaren.myindomaret.response.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The profile the server returns on login.
 */
public class LoginResult implements Serializable {

    @SerializedName("full_name")
    @Expose
    private String fullName;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("dob")
    @Expose
    private String dob;

    @SerializedName("id_card")
    @Expose
    private String idCard;

    @SerializedName("phone_no")
    @Expose
    private String phoneNo;

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getDob() {
        return dob;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
