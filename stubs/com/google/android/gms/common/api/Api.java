// Stand-in for Play services' Api token (the type of Games.API).
package com.google.android.gms.common.api;

public final class Api {
}
