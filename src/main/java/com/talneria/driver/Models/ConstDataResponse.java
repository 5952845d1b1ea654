/*
 * Gson target for the settings call; its "data" array becomes a list of ConstData pairs.
 */
package com.talneria.driver.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConstDataResponse {

    @SerializedName("data")
    private List<ConstData> data;

    public List<ConstData> getData() {
        return data;
    }
}
