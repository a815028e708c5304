/*
 * Receives a fetch's outcome: onSuccess, or onError with a message.
 */
package com.zalmevio.cloudconfig.core

interface ConfigFetchListener {
    fun onSuccess()

    fun onError(s: String)
}
