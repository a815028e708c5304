/*
 * AES helpers for stored data: initKey makes a fresh 256-bit key, and encrypt and decrypt use CBC
 * with PKCS5 padding. The 16-byte IV travels at the head of the output, so decrypt needs only the
 * key.
 */
package com.zalmevio.cloudconfig.crypto

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding; encrypt puts the random 16-byte IV before the ciphertext.
 */
object CryptoUtils {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    fun initKey(): ByteArray {
        val generator = KeyGenerator.getInstance("AES")
        generator.init(256)
        return generator.generateKey().encoded
    }

    fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // A fresh random IV per call makes the same data encrypt differently each time.
        return iv + cipher.doFinal(data)
    }

    fun decrypt(data: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, IV_SIZE))
        // Input shorter than 16 bytes cannot supply an IV; e.g. 32 bytes in means 16 bytes of IV
        // and 16 of ciphertext.
        return cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
    }
}
