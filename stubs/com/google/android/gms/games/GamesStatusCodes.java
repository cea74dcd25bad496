// Stand-in for Play Games status codes.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;

    private GamesStatusCodes() {
    }
}
