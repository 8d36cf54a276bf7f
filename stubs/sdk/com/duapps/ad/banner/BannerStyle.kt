// Stand-in for the DU ad SDK's com.duapps.ad.banner.BannerStyle, which no registry here serves.
package com.duapps.ad.banner

enum class BannerStyle {
    STYLE_BLUE
}
