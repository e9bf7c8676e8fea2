package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (Play services cannot run under Robolectric): names an
 * API a GoogleApiClient is built with.
 */
public final class Api {
}
