/*
 * Shows the privacy policy. The agree button appears only when the confirm extra is true, and a
 * tap records acceptance through SupportUtils and closes the screen.
 */
package com.galvozo.netcapsule.ui.support;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvozo.netcapsule.R;

/**
 * The privacy policy. In confirm mode an agree button records the acceptance and closes the
 * screen.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    public static final String KEY_EXTRA_CONFIRM = "key_extra_confirm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        View agreeBtn = findViewById(R.id.privacy_policy_agree);
        // Without the extra the default is false, and GONE hides the button so that it takes no
        // space.
        agreeBtn.setVisibility(getIntent().getBooleanExtra(KEY_EXTRA_CONFIRM, false) ? View.VISIBLE : View.GONE);
        agreeBtn.setOnClickListener(v -> {
            SupportUtils.acceptPrivacyPolicy(this);
            finish();
        });
    }
}
