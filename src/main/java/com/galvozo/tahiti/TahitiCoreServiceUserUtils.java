/*
 * Derives a 16-character lowercase hex user id from the device's ANDROID_ID, then Build.SERIAL,
 * then a random id kept in VstoreManager, returning the first source that passes the shared hex
 * normalization. Each candidate is checked and padded or cut to 16 characters before use.
 */
package com.galvozo.tahiti;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvozo.base.vstore.VstoreManager;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 工具类 和用户相关
 */
public class TahitiCoreServiceUserUtils {


    /**
     * 获取用户的uid
     */
    public static String getUid(Context context) {

        //1.以android_id作为标识
        String uidByAndroidID = getAndroidID(context);
        // A null, empty or non-hex value normalizes to null, so control falls through to the next
        // source.
        String uidFromAndroid = checkAsHexStringAndConvertTo16(uidByAndroidID);
        if (!TextUtils.isEmpty(uidFromAndroid)) {
            return uidFromAndroid;
        }

        //2.以serial作为标识
        String uidBySerial = getSerialID();
        String uidFromSerial = checkAsHexStringAndConvertTo16(uidBySerial);
        if (!TextUtils.isEmpty(uidFromSerial)) {
            return uidFromSerial;
        }

        //3.用上面两种都获取失败后，就自己生成 随机uid，并且保存起来
        String uidByGenerate = getUidByGenerate(context);
        String uidFromGenerate = checkAsHexStringAndConvertTo16(uidByGenerate);
        if (!TextUtils.isEmpty(uidFromGenerate)) {
            return uidFromGenerate;
        }

        // Reached only if the generated id also fails normalization.
        return "0000000000000000";
    }

    private static String getAndroidID(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSerialID() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getUidByGenerate(Context context) {
        // Reads the id saved by an earlier call, defaulting to null when none exists.
        String uidGenerated = VstoreManager.getInstance(context).decode(false, "uid_by_generate", (String) null);
        // A stored value is reused only if it is valid hex, which keeps the id the same across
        // calls.
        String uidGeneratedResult = checkAsHexStringAndConvertTo16(uidGenerated);
        if (!TextUtils.isEmpty(uidGeneratedResult)) {
            //具备有效uid，直接返回
            return uidGeneratedResult;
        }
        uidGenerated = "";
        //生成随机的uid
        for (int i = 0; i < 16; i++) {
            // nextInt(16) yields 0 to 15, which toHexString turns into one character from 0 to f,
            // so the loop gives exactly 16 hex digits.
            uidGenerated += Integer.toHexString(new Random().nextInt(16));
        }
        //保存uidGenerated
        VstoreManager.getInstance(context).encode(false, "uid_by_generate", uidGenerated);
        return uidGenerated;
    }

    /**
     * 检查字符串是否为16进制，如果不是返回null，否则：
     * 1.小写化处理：输入字符串“1dAc” 输出“1dac”
     * 2.不足16为补0：输入“1dac” 输出“0000000000001dac”
     * 3.超过16位舍尾：输入“1234567890123456789” 输出“1234567890123456”
     */
    private static String checkAsHexStringAndConvertTo16(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Lowercasing first lets uppercase input such as "1DAC" pass the pattern.
        value = value.toLowerCase();
        String patternString = "[a-f0-9]+";
        boolean matched = Pattern.matches(patternString, value);
        if (!matched) {
            return null;
        } else {
            int length = value.length();
            if (length < 16) {
                for (int i = 0; i < 16 - length; i++) {
                    // For "1dac", length is 4, so twelve zeros are prepended.
                    value = "0" + value;
                }
                return value;
            } else if (length > 16) {
                // Keeps the leading 16 characters and drops the rest.
                return value.substring(0, 16);
            } else {
                return value;
            }
        }
    }

}
