// Stand-in for the DU ad SDK's com.duapps.ad.AdError, which no registry here serves.
package com.duapps.ad

class AdError(val errorMessage: String?)
