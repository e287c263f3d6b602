/*
 * STAND-IN for the analytics SDK class com.adobe.mobile.Visitor (the visitor id service). The SDK is
 * served, but it is the maker's own package, so the served jar is not used.
 */
package com.adobe.mobile;

/**
 * Gives the visitor's marketing cloud id: the stand-in has none (null).
 */
public final class Visitor {

    private Visitor() {
    }

    public static String getMarketingCloudId() {
        return null;
    }
}
