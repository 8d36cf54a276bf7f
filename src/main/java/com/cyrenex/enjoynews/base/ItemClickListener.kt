/*
 * Callback for a clicked item; position is -1 when the caller omits it.
 */
package com.cyrenex.enjoynews.base

interface ItemClickListener<T> {
    fun onItemClick(data: T, position: Int = -1)
}
