// Stand-in in stubs/ for Google's ads: the stand-ins serve no ad, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
