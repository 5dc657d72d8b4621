/*
 * Adds only the version string; status, message, errors and isSuccess come from BaseResponse, so
 * check isSuccess before reading version.
 */
package com.vellaren.myindomaret.response.version;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vellaren.myindomaret.response.BaseResponse;

/**
 * The latest app version the server knows.
 */
public class VersionObj extends BaseResponse {

    @SerializedName("version")
    @Expose
    private String version;

    public String getVersion() {
        return version;
    }
}
