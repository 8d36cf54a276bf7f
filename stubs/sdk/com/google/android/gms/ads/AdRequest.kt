// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest, which no registry here
// serves.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }
}
