package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by type and name in the host's package.
 */
public class MResource {

    /**
     * Gives 0 when the host's package has no resource of that type and name.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
