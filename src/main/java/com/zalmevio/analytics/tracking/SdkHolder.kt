package com.zalmevio.analytics.tracking

/**
 * Holds the SDK's state for the process.
 */
object SdkHolder {
    @JvmStatic
    val sdkManager = SdkManager()
}

class SdkManager {
    private var mAppConfig: AppConfig? = null

    /**
     * Null until ZalmeVio.initSDK has run.
     */
    fun getAppConfig(): AppConfig? = mAppConfig

    fun setAppConfig(appConfig: AppConfig) {
        mAppConfig = appConfig
    }
}

class AppConfig(private val appId: String, private val debug: Boolean) {
    fun getAppId(): String = appId

    fun isDebug(): Boolean = debug
}
