// Stand-in for Google's AdMob ad request (com.google.android.gms.ads.AdRequest), which no registry here serves.
// Ad services are not rebuilt: a request carries nothing and is never sent.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
