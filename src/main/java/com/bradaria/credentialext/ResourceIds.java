/*
 * Publishes the string resource identifier resource_id as an integer constant.
 */
package com.bradaria.credentialext;

public final class ResourceIds {

    public static final int STRING_RESOURCE_ID = R.string.resource_id;
}
