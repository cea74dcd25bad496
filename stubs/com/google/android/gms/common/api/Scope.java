// Stand-in for Play services' OAuth Scope (the type of Games.SCOPE_GAMES).
package com.google.android.gms.common.api;

public final class Scope {
}
