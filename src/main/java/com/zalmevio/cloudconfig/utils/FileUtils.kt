package com.zalmevio.cloudconfig.utils

import android.content.Context
import java.io.File

object FileUtils {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * A relative path is taken under the app's files folder.
     */
    fun isFileExists(filePath: String): Boolean {
        val file = File(filePath)
        return if (file.isAbsolute) file.isFile else File(appContext.filesDir, filePath).isFile
    }
}
