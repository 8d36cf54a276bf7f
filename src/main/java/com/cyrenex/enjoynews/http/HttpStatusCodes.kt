/*
 * Names common HTTP status codes; only timeoutCode is readable from outside.
 */
package com.cyrenex.enjoynews.http

object HttpStatusCodes {
    private const val UNAUTHORIZED = 401
    private const val FORBIDDEN = 403
    private const val NOT_FOUND = 404
    /**
     * The value 408 is public to read, but only this object can reassign it.
     */
    var timeoutCode = 408
        private set

    private const val SERVER_ERROR = 500
    private const val BAD_GATEWAY = 502
    private const val SERVICE_UNAVAILABLE = 503
    private const val GATEWAY_TIMEOUT = 504
}
