/*
 * Describes one self-served interstitial ad entry as Gson reads it from JSON: app store details,
 * rank, target link and a list of content variants held in the nested AdContent class. location
 * and seq have no annotation, so Gson maps them by their field names, and setters let callers fill
 * them too. Entries compare by rank, so a list of them can be sorted. Both classes implement
 * Serializable, so they can be written with Java serialization.
 */
package com.galvozo.netcapsule.vad.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OwnInterstitialAdRandom implements Comparable<OwnInterstitialAdRandom>, Serializable {

    @SerializedName("id")
    private String id;
    /**
     * Boxed types stay null when their key is missing from the JSON, unlike primitives, which
     * would fall back to 0 or false. Callers of getEnable, getRank, getStarRating and similar
     * getters must allow for null.
     */
    @SerializedName("ad_type")
    private Integer adType;
    @SerializedName("platform")
    private Integer platform;
    @SerializedName("enable")
    private Boolean enable;
    @SerializedName("star_rating")
    private Double starRating;
    @SerializedName("rating_count")
    private String ratingCount;
    @SerializedName("download_count")
    private String downloadCount;
    @SerializedName("store")
    private String store;
    @SerializedName("store_icon")
    private String storeIcon;
    /**
     * Named packageX because package is a reserved word in Java; the JSON key is still "package".
     */
    @SerializedName("package")
    private String packageX;
    @SerializedName("rank")
    private Integer rank;
    @SerializedName("advertiser")
    private String advertiser;
    @SerializedName("conversion_type")
    private String conversionType;
    @SerializedName("target_url")
    private String targetUrl;
    @SerializedName("ad_content")
    private List<AdContent> adContent;
    /**
     * Carries no JSON annotation; the value is set through setLocation or read under the key
     * "location".
     */
    private String location;
    private String seq;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public Integer getPlatform() {
        return platform;
    }

    public Boolean getEnable() {
        return enable;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getStore() {
        return store;
    }

    public String getStoreIcon() {
        return storeIcon;
    }

    public String getPackageX() {
        return packageX;
    }

    public Integer getRank() {
        return rank;
    }

    public String getConversionType() {
        return conversionType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public List<AdContent> getAdContent() {
        return adContent;
    }

    @Override
    public String toString() {
        // Lists every field, including those without getters, for log output.
        return "OwnInterstitialAdRandom{" +
                "id='" + id + '\'' +
                ", adType=" + adType +
                ", platform=" + platform +
                ", enable=" + enable +
                ", starRating=" + starRating +
                ", ratingCount='" + ratingCount + '\'' +
                ", downloadCount='" + downloadCount + '\'' +
                ", store='" + store + '\'' +
                ", storeIcon='" + storeIcon + '\'' +
                ", packageX='" + packageX + '\'' +
                ", rank=" + rank +
                ", advertiser='" + advertiser + '\'' +
                ", conversionType='" + conversionType + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", adContent=" + adContent +
                ", location='" + location + '\'' +
                ", seq='" + seq + '\'' +
                '}';
    }

    @Override
    public int compareTo(OwnInterstitialAdRandom o) {
        // Orders by ascending rank: ranks 2 and 5 give -3, so rank 2 sorts first. Both ranks must
        // be non-null, because they are unboxed for the subtraction.
        return (getRank() - o.getRank());
    }

    /**
     * One display variant of the ad, with its texts, images and countdown; its enable flag is
     * exposed through IAdEnable's getEnable.
     */
    public static class AdContent implements Serializable, IAdEnable {
        @SerializedName("template")
        private String template;
        @SerializedName("enable")
        private Boolean enable;
        @SerializedName("head_line")
        private String headLine;
        @SerializedName("second_line")
        private String secondLine;
        @SerializedName("icon")
        private String icon;
        @SerializedName("call_to_action")
        private String callToAction;
        @SerializedName("body")
        private String body;
        @SerializedName("media_image")
        private String mediaImage;
        @SerializedName("media_video")
        private String mediaVideo;
        /**
         * Boxed, so it is null rather than 0 when the JSON omits countdown_seconds.
         */
        @SerializedName("countdown_seconds")
        private Integer countdownSeconds;

        public String getTemplate() {
            return template;
        }

        @Override
        public Boolean getEnable() {
            return enable;
        }

        public String getHeadLine() {
            return headLine;
        }

        public String getSecondLine() {
            return secondLine;
        }

        public String getIcon() {
            return icon;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public String getBody() {
            return body;
        }

        public String getMediaImage() {
            return mediaImage;
        }

        public Integer getCountdownSeconds() {
            return countdownSeconds;
        }

        @Override
        public String toString() {
            return "AdContent{" +
                    "template='" + template + '\'' +
                    ", enable=" + enable +
                    ", headLine='" + headLine + '\'' +
                    ", secondLine='" + secondLine + '\'' +
                    ", icon='" + icon + '\'' +
                    ", callToAction='" + callToAction + '\'' +
                    ", body='" + body + '\'' +
                    ", mediaImage='" + mediaImage + '\'' +
                    ", mediaVideo='" + mediaVideo + '\'' +
                    ", countdownSeconds=" + countdownSeconds +
                    '}';
        }
    }
}
