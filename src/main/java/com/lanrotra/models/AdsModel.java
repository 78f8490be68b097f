/*
 * Serializable holder of two string values, adsCool and adsDelay, with no behaviour.
 */
package com.lanrotra.models;

import java.io.Serializable;

public class AdsModel implements Serializable {
    public String adsCool;
    public String adsDelay;
}
