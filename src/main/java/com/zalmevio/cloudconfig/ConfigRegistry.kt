/*
 * Keeps one ConfigResource per resource name and maps each registered class to that name, so
 * lookups by class go through the name. Call setLogger before register, because each resource
 * receives the logger current at its creation. Registering the same class or name again replaces
 * the earlier entry.
 */
package com.zalmevio.cloudconfig

object ConfigRegistry {
    private val nameByClass = mutableMapOf<Class<*>, String>()
    private val instancesByName = mutableMapOf<String, ConfigResource<*>>()
    private var logger: ((String) -> Unit)? = null
    private val defaultInit: (ConfigRegistry) -> Unit = {}

    fun setLogger(logger: ((String) -> Unit)?) {
        this.logger = logger
    }

    fun <T : Any> register(
        resourceClass: Class<T>,
        init: ConfigResource<T>.() -> Unit
    ) {
        val resource = ConfigResource(resourceClass.kotlin, logger).configure(init)
        nameByClass[resourceClass] = resource.resourceName
        instancesByName[resource.resourceName] = resource
    }

    /**
     * An unregistered class fails here with a NullPointerException from !!, whereas an unknown
     * name in getByName throws IllegalArgumentException.
     */
    fun <T : Any> get(clazz: Class<T>): ConfigResource<T> =
        getByName(nameByClass[clazz]!!)

    fun <T : Any> getByName(nameOfConfig: String): ConfigResource<T> {
        return instancesByName[nameOfConfig]?.let {
            logger?.invoke("$nameOfConfig object already in memory")
            @Suppress("UNCHECKED_CAST")
            it as ConfigResource<T>
        } ?: throw IllegalArgumentException("$nameOfConfig not initialized")
    }

    fun configure(init: ConfigRegistry.() -> Unit): ConfigRegistry {
        init(this)
        defaultInit(this)
        return this
    }
}
