package com.teltano.ad;

/**
 * The game's ad switches, answered by its C++ side.
 */
public class SugarAds {

    public static native boolean isAdEnabled();

    // A RestrictionState ordinal.
    public static native int canShowOpenAd();
}
