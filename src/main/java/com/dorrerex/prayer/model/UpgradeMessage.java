package com.dorrerex.prayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Upgrade prompt with a title, message and link
 */
public class UpgradeMessage {

    /**
     * Renaming a field does not change its JSON key.
     */
    @SerializedName("link")
    public String link;

    @SerializedName("message")
    public String message;

    @SerializedName("title")
    public String title;
}
