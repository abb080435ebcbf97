/*
 * A Retrofit interface with two requests: a JSON config file read into JsonConfig, and search
 * suggestions for a query returned as a Gson array.
 */
package com.zennotec.hdvideodownloader.Activity;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetConfig {

    @GET("6_com_top1_videodownloader.json")
    Call<JsonConfig> getConfig();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL.
     */
    @GET("/complete/search?client=youtube&ds=yt&client=firefox")
    Call<JsonArray> getSuggestion(@Query("q") String text);
}
