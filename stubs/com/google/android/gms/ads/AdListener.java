// Stand-in for the Mobile Ads listener; no ad is ever loaded, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
