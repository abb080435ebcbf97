/*
 * A Gson model for the config file. Only newAppPackage carries @Expose and @SerializedName, while
 * isAccept and urlAccept depend on their field names matching the JSON keys.
 */
package com.zennotec.hdvideodownloader.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonConfig {

    private Integer isAccept;

    @Expose
    @SerializedName("newAppPackage")
    private String newAppPackage;

    /**
     * This is a raw List and stays null unless parsing fills it, so getUrlAccept can return null.
     */
    private List urlAccept = null;

    public Integer getIsAccept() {
        return isAccept;
    }

    public String getNewAppPackage() {
        return newAppPackage;
    }

    public List getUrlAccept() {
        return urlAccept;
    }

    public void setIsAccept(Integer isAccept) {
        this.isAccept = isAccept;
    }

}
