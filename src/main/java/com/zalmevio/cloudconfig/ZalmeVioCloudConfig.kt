package com.zalmevio.cloudconfig

import com.zalmevio.analytics.ZalmeVio
import com.zalmevio.analytics.ZalmeVioAnalytics
import com.zalmevio.analytics.http.CloudConfigRequest
import com.zalmevio.analytics.tracking.SdkHolder
import com.zalmevio.cloudconfig.core.ConfigFetchListener
import java.io.File

/**
 * Fetches the app's cloud config from the collector and keeps it, encrypted, under the app's
 * files folder. ZalmeVio.initSDK must have run.
 */
object ZalmeVioCloudConfig {
    /**
     * The Base64 key of the stored config, as ConfigResource hands it out.
     */
    var key: String? = null
        private set

    @JvmStatic
    fun fetch(listener: ConfigFetchListener) {
        val context = ZalmeVioAnalytics.mContext
        ConfigRegistry.register(String::class.java) {
            resourceRemoteRepository = CloudConfigRequest.create("${ZalmeVio.getCollectorBaseUrl()}/v1/config") {
                mapOf(
                    "app-id" to (SdkHolder.sdkManager.getAppConfig()?.getAppId() ?: ""),
                    "pkg" to context.packageName
                )
            }
            resourceLocalRepository = createConfig(context, File(context.filesDir, "zalmevio_cloud_config").path)
            setKey = { this@ZalmeVioCloudConfig.key = it }
        }
        ConfigRegistry.get(String::class.java).fetch(
            { listener.onSuccess() },
            { listener.onError(it.message ?: it.toString()) }
        )
    }
}
