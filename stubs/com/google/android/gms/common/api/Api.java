// Stand-in for Google Play services' Api: one API a GoogleApiClient can be built with, O being its
// options type.
package com.google.android.gms.common.api;

public final class Api<O> {
}
