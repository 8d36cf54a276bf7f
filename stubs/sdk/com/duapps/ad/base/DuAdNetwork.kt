// Stand-in for the DU ad SDK's com.duapps.ad.base.DuAdNetwork, which no registry here serves.
// The stand-in ads need no set-up, so init only takes what the app gives it.
package com.duapps.ad.base

import android.content.Context

object DuAdNetwork {
    fun init(context: Context, config: String?) {
    }
}
