/*
 * Persists each resource as up to three files in rootDir, named resourceName_default,
 * resourceName_fetched and resourceName_active. saveDefault writes the default file and seeds
 * active from it only when active is missing. saveFetched writes the fetched file, and
 * promoteFetched copies it over active. openActive reads active back. setResourceName must be
 * called before any other operation, since every path is built from it.
 */
package com.zalmevio.cloudconfig.storage

import android.content.Context
import com.zalmevio.cloudconfig.core.CloudConfigStore
import com.zalmevio.cloudconfig.utils.FileIOUtils
import com.zalmevio.cloudconfig.utils.FileUtils
import java.io.File
import java.io.InputStream

/** [CloudConfigStore] implementation that saves the resources on the device's
 * internal file system.
 */
class FileResourceRepository(context: Context, rootDirPath: String) : CloudConfigStore {

    private lateinit var resourceName: String
    private val rootDir: File

    init {
        val applicationCtx = context.applicationContext
        // Set context to be used by FileUtils
        FileUtils.init(applicationCtx)
        // mkdir creates only the last directory, so the parent directories of rootDirPath must
        // already exist.
        val rootDirTemp = File(rootDirPath)
        if (!rootDirTemp.exists()) {
            rootDirTemp.mkdir()
        }
        rootDir = rootDirTemp
    }

    override fun setResourceName(resourceName: String) {
        this.resourceName = resourceName
    }

    override fun saveDefault(defaultValue: InputStream) {
        writeVariant(VARIANT_DEFAULT, defaultValue)

        val activeFile = resolvePath(VARIANT_ACTIVE)
        // An existing active file, such as one promoted from a fetch, is never overwritten by a
        // default.
        if (!FileUtils.isFileExists(activeFile)) {
            val defaultInputStream = openVariant(VARIANT_DEFAULT)
            writeVariant(VARIANT_ACTIVE, defaultInputStream)
        }
    }

    override fun saveFetched(fetchedResource: InputStream) {
        writeVariant(VARIANT_FETCHED, fetchedResource)
    }

    override fun promoteFetched() {
        // If no fetched file exists, the stream is null and writeVariant does nothing, so active
        // stays as it was.
        val fetchedFile = openVariant(VARIANT_FETCHED)
        writeVariant(VARIANT_ACTIVE, fetchedFile)
    }

    override fun openActive(): InputStream? = openVariant(VARIANT_ACTIVE)

    private fun writeVariant(variant: String, resourceInputStream: InputStream?) {
        // A null stream is ignored; otherwise the whole content is read into memory and the stream
        // is closed afterwards.
        resourceInputStream?.use {
            val targetFilePath = resolvePath(variant)
            FileIOUtils.writeFileFromBytes(targetFilePath, it.readBytes())
        }
    }

    private fun openVariant(variant: String): InputStream? {
        val targetFilePath = resolvePath(variant)
        return if (FileUtils.isFileExists(targetFilePath)) {
            File(targetFilePath).inputStream()
        } else {
            null
        }
    }

    private fun resolvePath(variant: String): String = rootDir.resolve(variantFileName(variant)).path

    /**
     * For resource "appsettings" and variant "active" this gives "appsettings_active".
     */
    private fun variantFileName(variant: String): String = "${resourceName}_$variant"

    companion object {
        private const val VARIANT_DEFAULT = "default"
        private const val VARIANT_ACTIVE = "active"
        private const val VARIANT_FETCHED = "fetched"
    }
}
