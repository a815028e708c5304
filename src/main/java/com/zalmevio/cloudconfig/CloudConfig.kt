/*
 * Top-level entry points: configure hands a builder block to ConfigRegistry, and createConfig
 * returns a file-backed CloudConfigStore for a directory.
 */
package com.zalmevio.cloudconfig

import android.content.Context
import com.zalmevio.cloudconfig.core.CloudConfigStore
import com.zalmevio.cloudconfig.storage.FileResourceRepository

fun configure(init: ConfigRegistry.() -> Unit) {
    ConfigRegistry.configure(init)
}

fun createConfig(context: Context, dir: String): CloudConfigStore {
    return FileResourceRepository(context, dir)
}
