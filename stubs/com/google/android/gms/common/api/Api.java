// Stand-in for a Play services API key, as handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
}
