/*
 * Serializable record of twelve public String fields with no behaviour; flag-like values such as
 * premium, comingSoon and withAds are kept as text, so callers must parse them.
 */
package com.lanrotra.models;

import java.io.Serializable;

public class CSVModel implements Serializable {
    public String model;
    public String adsCool;
    public String adsDelay;
    public String category;
    public String Membership;
    public String iconImage;
    public String iconBackgroundColor;
    public String shopLink;
    public String premium;
    public String comingSoon;
    public String withAds;
    public String comingSoonText;

}
