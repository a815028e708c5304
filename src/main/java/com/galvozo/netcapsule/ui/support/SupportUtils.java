package com.galvozo.netcapsule.ui.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.ToastUtils;
import com.galvozo.netcapsule.behavior.BehaviorUtils;

/**
 * Feedback, and the prompts the main screen shows: the legal notice, the privacy-policy
 * confirmation and the rating prompt.
 */
public class SupportUtils {
    private static final String SUPPORT_EMAIL = "support@netcapsule.example";
    private static final String KEY_PRIVACY_POLICY_ACCEPTED = "key_support_privacy_policy_accepted";
    private static final String KEY_RATING_SHOWN = "key_support_rating_shown";
    private static final int RATING_MAIN_ACTIVITY_OPENING_COUNT = 3;

    /**
     * Opens the mail app with a message to the support address, the app's version and the
     * device's model in the body.
     */
    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n---\nApp version: " + BuildConfigUtils.getVersionName(activity)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, "No mail app found");
        }
    }

    /**
     * Shows the legal notice when the device is not in a legal region; true when shown.
     */
    public static boolean checkToShowLegalNotices(Activity activity) {
        Boolean inLegalRegion = LegalManager.getInstance(activity).getInLegalRegionAsLiveData().getValue();
        if (inLegalRegion == null || inLegalRegion) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.legal_notice_title)
                .setMessage(R.string.legal_notice_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    /**
     * When the privacy policy isn't accepted yet, opens it in confirm mode and returns true.
     */
    public static boolean checkToShowPrivacyPolicyConfirm(Context context) {
        if (isPrivacyPolicyAccepted(context)) {
            return false;
        }
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra(PrivacyPolicyActivity.KEY_EXTRA_CONFIRM, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean isPrivacyPolicyAccepted(Context context) {
        return VstoreManager.getInstance(context).decode(true, KEY_PRIVACY_POLICY_ACCEPTED, false);
    }

    public static void acceptPrivacyPolicy(Context context) {
        VstoreManager.getInstance(context).encode(true, KEY_PRIVACY_POLICY_ACCEPTED, true);
    }

    /**
     * Shown once, once MainActivity has been opened three times: a dialog whose rate button
     * opens the app's store page. True when shown.
     */
    public static boolean checkToShowRating(Activity activity) {
        VstoreManager vstoreManager = VstoreManager.getInstance(activity);
        if (vstoreManager.decode(true, KEY_RATING_SHOWN, false)
                || BehaviorUtils.getMainActivityOpeningCount(activity) < RATING_MAIN_ACTIVITY_OPENING_COUNT) {
            return false;
        }
        vstoreManager.encode(true, KEY_RATING_SHOWN, true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_text)
                .setPositiveButton(R.string.rating_rate, (dialog, which) -> openStorePage(activity))
                .setNegativeButton(R.string.rating_later, null)
                .show();
        return true;
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
