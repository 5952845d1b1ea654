/*
 * One key-value pair from the settings response, which Gson fills from the "key" and "value"
 * fields.
 */
package com.talneria.driver.Models;

import com.google.gson.annotations.SerializedName;

public class ConstData {

    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
