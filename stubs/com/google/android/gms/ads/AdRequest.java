// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// an ad request carries nothing; it only has to be built and passed to a load call.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
