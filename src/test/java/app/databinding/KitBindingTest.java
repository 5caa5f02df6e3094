/*
 * Robolectric tests that build kit views inside a real Activity, give each a view model and read
 * back what the model drives. The progress button is checked through both its binding and a view
 * looked up by id. The timer is checked on its progress bar and its text, and the elapsed-time
 * helper on its wording at whole minutes and hours.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrilor.visionux.ui.components.progressButton.ProgressButton;
import com.lanrilor.visionux.ui.components.progressButton.ProgressButtonModel;
import com.lanrilor.visionux.ui.components.timer.TimerModel;
import com.lanrilor.visionux.ui.components.timer.TimerProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources.R;
import ui.extensions.UiExtensionsKt;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KitBindingTest {

    /**
     * JUnit makes a fresh test object for each test, so each test gets its own set-up Activity to
     * use as the views' context and the helper's context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void progressButtonShowsItsModelThroughItsBinding() {
        ProgressButton progressButton = new ProgressButton(activity);
        // With the third flag true, the button is disabled and the progress view shows. Setting a
        // new model with that flag false must enable the button and hide the progress view.
        progressButton.setViewModel(new ProgressButtonModel("Send", true, true));

        assertEquals("Send", progressButton.getProgressButtonBinding().button.getText().toString());
        assertFalse(progressButton.getProgressButtonBinding().button.isEnabled());
        assertEquals(View.VISIBLE, progressButton.findViewById(R.id.buttonProgress).getVisibility());

        progressButton.setViewModel(new ProgressButtonModel("Send", true, false));
        assertTrue(progressButton.getProgressButtonBinding().button.isEnabled());
        assertEquals(View.GONE, progressButton.findViewById(R.id.buttonProgress).getVisibility());
    }

    @Test
    public void timerShowsTheTimeLeft() {
        TimerProgress timer = new TimerProgress(activity);
        // From 10000 and 2500 the assertions expect 250 on the progress bar and the whole-number
        // text 2.
        timer.setViewModel(new TimerModel(10000, 2500));

        assertEquals(250, ((ProgressBar) timer.findViewById(R.id.timerProgress)).getProgress());
        assertEquals("2", ((TextView) timer.findViewById(R.id.timerText)).getText().toString());
    }

    @Test
    public void elapsedTimeCountsMinutesAndHours() {
        // 301000 ms is 5 minutes 1 second and 3 × 3600000 + 1000 ms is 3 hours 1 second. The extra
        // second keeps each value just past the boundary while the clock moves during the call.
        assertEquals("5 minutes ago", UiExtensionsKt.getElapsedTime(activity, System.currentTimeMillis() - 301000));
        assertEquals("3 hours ago", UiExtensionsKt.getElapsedTime(activity, System.currentTimeMillis() - 3 * 3600000 - 1000));
    }
}
