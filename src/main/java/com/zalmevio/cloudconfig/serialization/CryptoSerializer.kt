/*
 * Turns String resources into AES-free-agnostic encrypted byte streams via CryptoUtils and back,
 * using the caller's key for both directions.
 */
package com.zalmevio.cloudconfig.serialization

import com.zalmevio.cloudconfig.core.Serializer
import com.zalmevio.cloudconfig.crypto.CryptoUtils
import java.io.ByteArrayInputStream
import java.io.InputStream

object CryptoSerializer : Serializer {

    /**
     * o must be a String; its UTF-8 bytes are encrypted with key and wrapped in a fresh stream.
     */
    override fun <T> serialize(o: T, key: ByteArray): InputStream {
        return ByteArrayInputStream(
            CryptoUtils.encrypt((o as String).toByteArray(Charsets.UTF_8), key)
        )
    }

    override fun <T> deserialize(config: InputStream, c: Class<T>, key: ByteArray): T {
        val byteArray = CryptoUtils.decrypt(config.readBytes(), key);
        // The decrypted bytes are decoded as UTF-8 and returned as T without a checked conversion.
        return byteArray.decodeToString() as T
    }
}
