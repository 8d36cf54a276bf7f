/*
 * Holds an app code, 291 by default, that only this object can change.
 */
package com.cyrenex.enjoynews.http

object AppCodeHolder {
    var code = 291
        private set
}
