package com.valnonor.sdk.domain;

/**
 * The host hears through this that the SDK is ready.
 */
public interface OnInstanceLinstener {
    void onSuccess();
}
