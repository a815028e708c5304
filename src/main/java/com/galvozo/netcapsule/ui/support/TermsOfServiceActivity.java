/*
 * A static screen that only sets the terms of service layout, with no state or actions.
 */
package com.galvozo.netcapsule.ui.support;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvozo.netcapsule.R;

/**
 * The terms of service.
 */
public class TermsOfServiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
    }
}
