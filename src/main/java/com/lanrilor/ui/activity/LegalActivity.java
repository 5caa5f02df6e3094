package com.lanrilor.ui.activity;

import android.os.Bundle;

import com.lanrilor.core.R;

/**
 * The legal page of the app-info screen: the open-source licences of the app.
 */
public class LegalActivity extends OpenSourceLicenseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A title given by the caller wins; the legal title is only the fallback.
        if (!getIntent().hasExtra("activity_title_name")) {
            getIntent().putExtra("activity_title_name", R.string.legal_title);
        }
        // The extra must be set before this call, because the parent reads it in onCreate.
        super.onCreate(savedInstanceState);
    }
}
