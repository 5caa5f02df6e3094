package com.lanrilor.qrcode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.core.R;

/**
 * Stand-in for the camera QR-code scanner (no camera here): the code's text is typed or pasted,
 * and "Use code" returns it as the scanner does, RESULT_OK with the extra "SCAN_RESULT".
 */
public class QRCodeCaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_capture);
        EditText code = findViewById(R.id.qrCodeText);
        findViewById(R.id.qrCodeUse).setOnClickListener(v -> {
            // Trimmed so that pasted spaces or newlines do not become part of the code.
            String text = code.getText().toString().trim();
            // Blank input does nothing: the screen stays open and no result is set, so leaving
            // with back gives RESULT_CANCELED.
            if (!TextUtils.isEmpty(text)) {
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
                finish();
            }
        });
    }
}
