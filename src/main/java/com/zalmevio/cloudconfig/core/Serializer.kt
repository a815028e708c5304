/*
 * Turns a value into a keyed stream and back into a class.
 */
package com.zalmevio.cloudconfig.core

import java.io.InputStream

interface Serializer {
    fun <T> serialize(o: T, key: ByteArray): InputStream

    fun <T> deserialize(config: InputStream, c: Class<T>, key: ByteArray): T
}
