// Stand-in for the DU ad SDK's com.duapps.ad.banner.BannerCloseStyle, which no registry here
// serves.
package com.duapps.ad.banner

enum class BannerCloseStyle {
    STYLE_BOTTOM
}
