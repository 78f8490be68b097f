/*
 * Wraps a subscribed flag as an int that stays 0 when the response omits the key.
 */
package com.lanrotra.api;

import com.google.gson.annotations.SerializedName;

public class SubscribedResponseModel {

    @SerializedName("subscribed")
    int subscribed = 0;

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }
}
