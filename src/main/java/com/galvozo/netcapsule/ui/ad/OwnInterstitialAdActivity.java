/*
 * Reads the ad entry from the intent, picks one content with AdUtils.getAdContentRandomConfig,
 * fills the views (loading images with Glide) and reports the show. A countdown then ticks once a
 * second on a main-thread Handler until the close button appears. The call-to-action button
 * reports a click and opens the target URL. Closing, by the button or by back once it is allowed,
 * reports the close, notifies the static sListener and finishes. onDestroy drops any pending
 * ticks.
 */
package com.galvozo.netcapsule.ui.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.report.AdReportUtils;
import com.galvozo.netcapsule.utils.AdUtils;
import com.galvozo.netcapsule.vad.beans.OwnInterstitialAdRandom;

/**
 * The app's own interstitial: one enabled ad content of the entry passed as
 * "own_interstitial_ad_cfg", with a close button that appears after its countdown.
 */
public class OwnInterstitialAdActivity extends AppCompatActivity {
    /**
     * Told when the ad closes; set by whoever starts this activity.
     */
    public static IPreBuildAdCloseListener sListener;

    /**
     * Bound to the main looper, so countDown always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OwnInterstitialAdRandom mAd;
    private View mCloseBtn;
    private TextView mCountdownTV;
    /**
     * Seconds still shown before the close button appears.
     */
    private int mSecondsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_interstitial_ad);

        // The extra must be present: without it mAd is null and the next line throws.
        mAd = (OwnInterstitialAdRandom) getIntent().getSerializableExtra("own_interstitial_ad_cfg");
        OwnInterstitialAdRandom.AdContent content = AdUtils.getAdContentRandomConfig(mAd.getAdContent());

        ((TextView) findViewById(R.id.own_ad_headline)).setText(content.getHeadLine());
        ((TextView) findViewById(R.id.own_ad_second_line)).setText(content.getSecondLine());
        ((TextView) findViewById(R.id.own_ad_body)).setText(content.getBody());
        Glide.with(this).load(content.getIcon()).into((ImageView) findViewById(R.id.own_ad_icon));
        Glide.with(this).load(content.getMediaImage()).into((ImageView) findViewById(R.id.own_ad_media));
        // With no rating, the RatingBar keeps its layout default.
        if (mAd.getStarRating() != null) {
            ((RatingBar) findViewById(R.id.own_ad_stars)).setRating(mAd.getStarRating().floatValue());
        }
        Button callToActionBtn = findViewById(R.id.own_ad_call_to_action);
        callToActionBtn.setText(content.getCallToAction());
        callToActionBtn.setOnClickListener(v -> onCallToAction());

        mCloseBtn = findViewById(R.id.own_ad_close);
        mCloseBtn.setOnClickListener(v -> close());
        mCountdownTV = findViewById(R.id.own_ad_countdown);
        // A null countdown means the close button shows at once.
        mSecondsLeft = content.getCountdownSeconds() == null ? 0 : content.getCountdownSeconds();
        // With 3 seconds, the text shows 3, then 2, then 1 at one-second steps. The fourth call
        // hides the text and shows close about 3 s after creation.
        countDown();

        // Ad type 1 is passed in every report from this activity.
        AdReportUtils.reportShow(this, mAd.getLocation(), 1, getPlatform(), mAd.getId(), mAd.getSeq());
    }

    private int getPlatform() {
        // -1 stands in the reports when the entry gives no platform.
        return mAd.getPlatform() == null ? -1 : mAd.getPlatform();
    }

    private void countDown() {
        if (mSecondsLeft <= 0) {
            mCountdownTV.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.VISIBLE);
            return;
        }
        mCountdownTV.setText(String.valueOf(mSecondsLeft));
        mSecondsLeft--;
        // Each tick posts the next one; the chain stops when the count reaches 0 or when onDestroy
        // clears the handler.
        mHandler.postDelayed(this::countDown, 1000L);
    }

    private void onCallToAction() {
        // The click is reported before the launch, so it counts even when no app can open the URL
        // and the exception is only printed.
        AdReportUtils.reportClick(this, mAd.getLocation(), 1, getPlatform(), mAd.getId(), mAd.getSeq());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getTargetUrl())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Only once the close button shows.
        if (mCloseBtn.getVisibility() == View.VISIBLE) {
            // Back runs the same close path as the button, so the report and the listener fire
            // either way; during the countdown, back does nothing.
            close();
        }
    }

    private void close() {
        AdReportUtils.reportAdClosed(this, mAd.getLocation(), 1, getPlatform(), mAd.getId(), mAd.getSeq());
        // sListener is a static read at close time, so it must be set before the ad closes for the
        // caller to hear of it.
        if (sListener != null) {
            sListener.preBuildAdClosed();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so that none touches the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
