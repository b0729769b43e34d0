package com.obletix.dhc;

/**
 * Enumerates environments and specifies server address for them
 */
public enum LicenseServer {
    STAGING("auth.vendor-test.example"),

    PREPROD("auth.vendor-test.example"),

    PROD("auth.vendor.example");

    /**
     * Host name of the license server for this environment. STAGING and PREPROD share one.
     */
    public final String licenseServerUrl;

    LicenseServer(String licenseServerUrl) {
        this.licenseServerUrl = licenseServerUrl;
    }
}
