/*
 * Keeps one configuration resource of type T in a local store. configure runs a setup block, then
 * checks that both repositories are set and the name is not blank, and passes the name to the
 * local store. fetch asks the remote repository for a string and encrypts it under a newly
 * generated key. It stores the result as the fetched copy, promotes that to active and reports the
 * key through setKey. load decrypts the active copy with the current key, and save encrypts a
 * default value. configure must run first, and load needs the key that encrypted the active copy.
 */
package com.zalmevio.cloudconfig

import android.util.Base64
import com.zalmevio.cloudconfig.core.CloudConfigStore
import com.zalmevio.cloudconfig.core.RemoteRepository
import com.zalmevio.cloudconfig.core.Serializer
import com.zalmevio.cloudconfig.crypto.CryptoUtils
import com.zalmevio.cloudconfig.serialization.CryptoSerializer
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale
import kotlin.reflect.KClass

/**
 * ConfigResource is a class that represents a resource to be fetched and stored.
 * @param resourceClass the class of the resource
 * @param logger the logger to use
 */
class ConfigResource<T : Any>(
    private val resourceClass: KClass<T>,
    private val logger: ((String) -> Unit)?,
) {

    /**
     * Defaults to the lowercased simple class name, so a class AppSettings gives "appsettings";
     * the configure block may replace it before validation runs.
     */
    var resourceName: String
    lateinit var resourceRemoteRepository: RemoteRepository
    lateinit var resourceLocalRepository: CloudConfigStore
    lateinit var key: ByteArray
    val serializer: Serializer = CryptoSerializer

    lateinit var setKey: (String) -> Unit

    init {
        resourceName = resourceClass.java.simpleName.lowercase(Locale.getDefault())
    }

    companion object {
        /**
         * Runs after the configure block, so the isInitialized checks see assignments made in that
         * block; it then hands the name to the local store, which uses it to build file names.
         */
        private val validator: ConfigResource<*>.() -> Unit = {
            if (!this::resourceLocalRepository.isInitialized) throw IllegalStateException("Local Repository not initialized")
            if (!this::resourceRemoteRepository.isInitialized) throw IllegalStateException("Remote Repository not initialized")
            if (resourceName.isBlank()) throw IllegalStateException("Resource name cannot be blank")

            resourceLocalRepository.setResourceName(resourceName)
        }
    }

    fun configure(init: ConfigResource<T>.() -> Unit): ConfigResource<T> {
        init()
        validator(this)
        return this
    }

    fun load(): T? {
        logger?.invoke(key.toString())
        // A null stream means nothing is stored yet, and load then returns null without
        // decrypting.
        val stream: InputStream? = resourceLocalRepository.openActive()
        return stream?.let { serializer.deserialize(it, resourceClass.java, key) }
    }

    fun fetch(onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?) {
        fetchRemote(onSuccess, onError)
    }

    private fun fetchRemote(onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?) {
        resourceRemoteRepository.fetchResource(
            { resource: String ->
                // Each fetch is stored under a freshly generated key, which is handed out via setKey
                key =CryptoUtils.initKey()
                var keyString = Base64.encodeToString(key, Base64.NO_WRAP)
                // The key leaves this object only as a NO_WRAP Base64 string passed to setKey.
                setKey(keyString)
                val byteArray = resource.toByteArray(Charsets.UTF_8)
                resourceLocalRepository.saveFetched(ByteArrayInputStream(
                    CryptoUtils.encrypt(byteArray, key)
                ))
                // Promotion runs only after the fetched copy is fully written, and onSuccess
                // follows it.
                resourceLocalRepository.promoteFetched()
                onSuccess?.invoke()
            },
            { error: Exception ->
                logger?.invoke("Error fetching remote config: ${error.message}")
                // On failure the stored files and the current key are left unchanged.
                onError?.invoke(error)
            }
        )
    }

    fun save(resource: T) {
        // An empty key array is replaced by a fresh key; a non-empty key is reused, so the default
        // shares the key of the active copy.
        if(key.isEmpty()){
            key = CryptoUtils.initKey()
        }
        // The store also copies this default to the active copy, but only when no active copy
        // exists yet.
        resourceLocalRepository.saveDefault(serializer.serialize(resource, key))
    }
}
