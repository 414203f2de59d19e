package com.valnonor.sdk.domain;

/**
 * A single instance is shared through ValnonorSDKAppService. imeil is null until
 * onRequestPermissionsResult has run.
 */
public class DeviceInfo {
    // the device id (ANDROID_ID)
    public String imeil;
}
