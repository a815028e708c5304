package com.zalmevio.cloudconfig.core

import java.io.InputStream

/**
 * Where a resource is kept: a default, a fetched copy, and the active one that load() reads.
 */
interface CloudConfigStore {
    fun setResourceName(resourceName: String)

    fun saveDefault(defaultValue: InputStream)

    fun saveFetched(fetchedResource: InputStream)

    fun promoteFetched()

    fun openActive(): InputStream?
}
