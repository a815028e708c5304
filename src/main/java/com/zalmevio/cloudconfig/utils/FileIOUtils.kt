package com.zalmevio.cloudconfig.utils

import java.io.File

object FileIOUtils {
    /**
     * Writes the bytes to the file, making its folder if needed.
     */
    fun writeFileFromBytes(filePath: String, bytes: ByteArray) {
        val file = File(filePath)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }
}
