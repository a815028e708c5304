package com.zalmevio.cloudconfig.core

/**
 * Where a resource is fetched from.
 */
interface RemoteRepository {
    fun fetchResource(success: (result: String) -> Unit, fail: (e: Exception) -> Unit)
}
