/*
 * Static helpers for ad decisions: picking a qualifying OwnInterstitialAdRandom entry, picking a
 * random enabled ad content, reading a text asset into one string, checking whether a package is
 * installed, and gating the app-open ad. Both selection helpers filter on getEnable from the
 * IAdEnable contract, and the install check goes through the package manager of the application
 * context.
 */
package com.galvozo.netcapsule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.galvozo.netcapsule.MainApplication;
import com.galvozo.netcapsule.behavior.BehaviorUtils;
import com.galvozo.netcapsule.config.RemoteConfigManager;
import com.galvozo.netcapsule.vad.beans.IAdEnable;
import com.galvozo.netcapsule.vad.beans.OwnInterstitialAdRandom;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class AdUtils {


    public static OwnInterstitialAdRandom findTheMostSuitableOwnInterstitialAdRandom(List<OwnInterstitialAdRandom> list) {
        // Sorts the caller's list in place by the element's natural ordering, so the first
        // qualifying entry in that order wins and the caller keeps the reordered list.
        Collections.sort(list);
        for (OwnInterstitialAdRandom ads : list) {
            if (!ads.getEnable()) {
                continue;
            }
            // Enabled entries whose conversion type is not "install" (null included) qualify at
            // once; install entries qualify only while their package is absent. Returns null for
            // an empty list or when nothing qualifies.
            if (!TextUtils.equals(ads.getConversionType(), "install")) {
                return ads;
            }
            if (!checkAppInstalled(MainApplication.getContext(), ads.getPackageX())) {
                return ads;
            }
        }
        return null;
    }

    public static OwnInterstitialAdRandom.AdContent getAdContentRandomConfig(List<OwnInterstitialAdRandom.AdContent> list) {
        List<OwnInterstitialAdRandom.AdContent> adContentList = new ArrayList<>();
        // Stream filtering needs API 24. Older releases use filterAd, and both paths give the
        // enabled entries in list order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            adContentList.addAll(list.stream().filter(OwnInterstitialAdRandom.AdContent::getEnable).collect(Collectors.toList()));
        } else {
            adContentList.addAll(filterAd(list));
        }

        // At least one entry must be enabled, because nextInt(0) throws IllegalArgumentException.
        // With three enabled entries, each is returned with probability one third.
        return adContentList.get(new Random().nextInt(adContentList.size()));
    }

    public static <T extends IAdEnable> List<T> filterAd(List<T> list) {
        List<T> newList = new ArrayList<>();
        for (T t : list) {
            if (t.getEnable()) {
                newList.add(t);
            }
        }
        return newList;
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        // A null or empty name reports not installed without a lookup, and an unknown package ends
        // in NameNotFoundException, which also gives false.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static String getJsonData(Context context, String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream myInput;
        AssetManager assetManager = context.getAssets();
        try {
            // A missing asset is rethrown unchecked and without its cause.
            myInput = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(myInput));
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, so line breaks are dropped. A read error
                // stops reading and returns what was collected so far.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static boolean isShowOpenAd(Activity activity) {
        // The app-open ad is allowed only when three conditions all hold. The open count must have
        // reached the remote default (default 3 with 2 opens gives false), the core service must
        // be disconnected, and the application must report a cold start.
        if (RemoteConfigManager.getInstance().getDefaultAppOpenCount() > BehaviorUtils.getAppOpenCount(activity)) {
            return false;
        } else if (TahitiCoreServiceStateInfoManager.getInstance(activity).getCoreServiceConnected()) {
            return false;
        } else if (activity.getApplication() instanceof MainApplication) {
            MainApplication main = (MainApplication) activity.getApplication();
            return main.isCold();
        }
        return false;
    }
}
