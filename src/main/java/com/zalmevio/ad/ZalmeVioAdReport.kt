/*
 * Reports ad events through static entry points. Each entry point converts the ad type and
 * platform with getValue() and passes them, with the other arguments unchanged, to one method on
 * the object returned by a_2.a(). No state is kept here: every call fetches that object again and
 * makes exactly one forwarding call. The three conversion reporters share one target method and
 * differ only by a fixed conversion-kind string placed after seq.
 */
package com.zalmevio.ad

import com.zalmevio.ad.c.a_2

public class ZalmeVioAdReport {
    /**
     * All entry points live in the companion, so callers never create an instance; Kotlin code
     * calls them as ZalmeVioAdReport.reportX(...).
     */
    companion object {
        /**
         * With JvmStatic, Java callers skip Companion. JvmOverloads gives Java three overloads of
         * each reporter: the full list, one without dynamic_mark, and one without both property
         * and dynamic_mark. The default map is built again on every call, so each call gets its
         * own new map. An explicit null for property or dynamic_mark is passed on unchanged.
         */
        @JvmStatic
        @JvmOverloads
        fun reportClick(id:String,
                                    type:AdType,
                                    platform:AdPlatform,
                                    location:String,
                                    seq:String,
                                    property: Map<String, Any>? = mutableMapOf<String, Any>(),
                                    dynamic_mark:String? = "") {

            // Each event has its own target: click goes to b, close to i, impression to h, left
            // app to c, rewarded to f, show to e and to-show to g. All three conversions and paid
            // go to a.
            a_2.a().b(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }

        @JvmStatic
        @JvmOverloads
        fun reportClose(id: String,
                        type: AdType,
                        platform: AdPlatform,
                        location: String,
                        seq: String,
                        property: Map<String, Any>? = mutableMapOf<String, Any>(),
                        dynamic_mark: String? = "") {

            a_2.a().i(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }

        /**
         * Conversion type is platform click. "by_click" is passed as the sixth argument, between
         * seq and property. All three conversion reporters keep that position.
         */
        @JvmStatic
        @JvmOverloads
        fun reportConversionByClick(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            // 转化类型 广告平台点击
            a_2.a().a(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,"by_click",
                property,
                dynamic_mark)
        }

        /**
         * Separate from reportLeftApp. This reporter calls a with "by_left_app", while
         * reportLeftApp calls c with no conversion-kind argument.
         */
        @JvmStatic
        @JvmOverloads
        fun reportConversionByLeftApp(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            // 转化类型 离开app
            a_2.a().a(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,"by_left_app",
                property,
                dynamic_mark)
        }

        /**
         * Separate from reportRewarded. This reporter calls a with "by_rewarded", while
         * reportRewarded calls f.
         */
        @JvmStatic
        @JvmOverloads
        fun reportConversionByRewarded(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            // 转化类型 派发奖励
            a_2.a().a(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,"by_rewarded",
                property,
                dynamic_mark)
        }

        @JvmStatic
        @JvmOverloads
        fun reportImpression(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            a_2.a().h(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }

        @JvmStatic
        @JvmOverloads
        fun reportLeftApp(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            a_2.a().c(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }

        /**
         * value, currency and precision are required Strings placed before the defaulted
         * parameters, so JvmOverloads still drops only property and dynamic_mark. They are passed
         * on as given, with no parsing or checking here.
         */
        @JvmStatic
        @JvmOverloads
        fun reportPaid(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            value: String,
            currency: String,
            precision: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            // Shares the name a with the conversion calls. Kotlin picks the overload by the
            // argument list: ten arguments here, eight in the conversion calls. Keep both lists
            // intact when editing either one.
            a_2.a().a(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                value,
                currency,
                precision,
                property,
                dynamic_mark)
        }

        @JvmStatic
        @JvmOverloads
        fun reportRewarded(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            a_2.a().f(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }

        @JvmStatic
        @JvmOverloads
        fun reportShow(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            a_2.a().e(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }

        @JvmStatic
        @JvmOverloads
        fun reportToShow(
            id: String,
            type: AdType,
            platform: AdPlatform,
            location: String,
            seq: String,
            property: Map<String, Any>? = mutableMapOf<String, Any>(),
            dynamic_mark: String? = ""
        ) {
            // To-show is reported through g and show through e, so the two events stay separate
            // calls.
            a_2.a().g(id,
                type.getValue(),
                platform.getValue(),
                location,
                seq,
                property,
                dynamic_mark)
        }
    }
}
