/*
 * Keeps the R.string.oneid_sdk_resource_id identifier as a constant; being abstract, the class is
 * never instantiated.
 */
package com.transsion.sdk.oneid;

import com.transsion.magazineservice.R;

public abstract class OneIdResources {
    public static final int resourceId = R.string.oneid_sdk_resource_id;
}
