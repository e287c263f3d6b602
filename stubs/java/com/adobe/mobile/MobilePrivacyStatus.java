/*
 * STAND-IN for the analytics SDK's privacy status enum (com.adobe.mobile). The SDK is served, but it
 * is the maker's own package, so the served jar is not used.
 */
package com.adobe.mobile;

/**
 * Whether the user lets the analytics service collect data.
 */
public enum MobilePrivacyStatus {
    OPT_IN,
    OPT_OUT
}
