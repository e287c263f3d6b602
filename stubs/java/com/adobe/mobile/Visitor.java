/*
 * STAND-IN for the analytics SDK class com.adobe.mobile.Visitor (the visitor id service). The SDK is
 * served, but it is the maker's own package, so the served jar is not used.
 */
package com.adobe.mobile;

import java.util.UUID;

/**
 * Gives the visitor's marketing cloud id; the stand-in makes one per process.
 */
public final class Visitor {

    private static final String MARKETING_CLOUD_ID = UUID.randomUUID().toString().replace("-", "");

    private Visitor() {
    }

    public static String getMarketingCloudId() {
        return MARKETING_CLOUD_ID;
    }
}
