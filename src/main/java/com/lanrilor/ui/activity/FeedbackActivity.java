package com.lanrilor.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.R;

import java.util.ArrayList;
import java.util.List;

import feedback.FeedbackAdapter;
import feedback.FeedbackItem;
import feedback.FeedbackMailer;
import feedback.ShakeFeedback;

/**
 * The screen a shake opens (extra "screenshot_path"): the user rates the app, picks a kind of
 * feedback and writes it; sending hands a mail with the screenshot to the mail app. Leaving the
 * screen arms the shake again.
 */
public class FeedbackActivity extends AppCompatActivity {

    private Spinner ratingSpinner;
    private Spinner typeSpinner;
    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        ratingSpinner = findViewById(R.id.feedbackRating);
        typeSpinner = findViewById(R.id.feedbackType);
        feedbackText = findViewById(R.id.feedbackText);
        bindChoices(ratingSpinner, R.array.feedback_ratings);
        bindChoices(typeSpinner, R.array.feedback_types);
        Button send = findViewById(R.id.feedbackSend);
        // Bound before the click listener, so both spinners are on their prompt entry by the time
        // a send can happen.
        send.setOnClickListener(v -> send());
    }

    /**
     * The last entry of each array is the prompt the spinner shows until a choice is made.
     */
    private void bindChoices(Spinner spinner, int arrayId) {
        List<FeedbackItem> items = new ArrayList<>();
        for (String text : getResources().getStringArray(arrayId)) {
            items.add(new FeedbackItem(text, true));
        }
        FeedbackAdapter adapter = new FeedbackAdapter(this, Layouts.feedbackItem, items);
        spinner.setAdapter(adapter);
        // Starts on the prompt entry; this position must match where the adapter places it, which
        // is why the prompt has to stay last in each array.
        spinner.setSelection(adapter.getCount());
    }

    private String choice(Spinner spinner) {
        // The arrays must not be empty: with no selected item, getSelectedItem() returns null and
        // this line fails.
        return ((FeedbackItem) spinner.getSelectedItem()).getText();
    }

    private void send() {
        FeedbackMailer mailer = new FeedbackMailer();
        // The app's label as the user sees it, not its package name, goes into the mail body.
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String body = mailer.formatBody(choice(ratingSpinner), choice(typeSpinner), appName,
                Build.VERSION.RELEASE, feedbackText.getText().toString());
        // If the shake did not supply the extra, the path passed here is null.
        startActivity(mailer.createEmailIntent(this, getIntent().getStringExtra("screenshot_path"), body));
        // Closing the screen leads to onDestroy, which arms the shake again.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether the user sent feedback or backed out, so the next shake
        // can open this screen again.
        ShakeFeedback.getInstance(getApplicationContext()).setTriggered(false);
    }
}
