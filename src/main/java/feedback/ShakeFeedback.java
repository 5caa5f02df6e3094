/*
 * Detects a shake from accelerometer readings and, on the first qualifying shake, captures the
 * current activity's window to external storage and opens the feedback screen with the file path.
 * A single process-wide instance registers itself as a sensor listener when created. setActivity
 * must be called first so a capture has a window to draw, and triggered blocks further captures
 * until setTriggered(false) clears it. It also holds the optional address that FeedbackMailer
 * prefers as recipient.
 */
package feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.ui.activity.FeedbackActivity;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.FileUtils;
import com.lanrilor.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShakeFeedback implements SensorEventListener {
    private SensorManager sensorManager;
    /**
     * Context from the first getInstance call, used for toasts, resources and starting the
     * feedback activity.
     */
    private Context context;
    private String email;

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ShakeFeedback instance;

    /**
     * Shakes counted in the current burst, and the epoch-millisecond time of the last counted
     * shake.
     */
    private int shakeCount;
    private long lastShakeTime;

    /**
     * Set when a capture starts; while true, shakes are still counted but start nothing.
     */
    private boolean triggered = false;
    private boolean enabled = false;

    /**
     * Weak, so holding the singleton does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;
    private String screenshotPath;

    private ShakeFeedback(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Shake feedback is on when the accelerometer reports to this listener.
        enabled = accelerometer != null
                && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Removes earlier screenshots before a new one is written; skipped when external storage is
     * not mounted.
     */
    private void deleteOldScreenshots() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File imgDirectory = new File(Environment.getExternalStorageDirectory(), "Feedback Screenshots");
        if (imgDirectory.exists()) {
            try {
                FileUtils.cleanDirectory(imgDirectory);
            } catch (IOException e) {
                AppLogger.errorThrowable("Exception", e);
            }
        }
    }

    public static ShakeFeedback getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeFeedback(context);
        }
        return instance;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }

    private void captureScreenshot() {
        deleteOldScreenshots();

        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        Toast.makeText(context, context.getResources().getString(ResourceIdsR.screenshotToast), Toast.LENGTH_SHORT).show();
        // Draws the whole window from its root view's drawing cache, copied into a new bitmap
        // before the cache is turned off.
        View rootView = activityRef.get().getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
        bitmap.compress(fmt, 100, outstr);
        byte[] buffer = outstr.toByteArray();

        // The bitmap is made before storage is checked; without mounted storage no file is written
        // and the feedback screen does not open.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        File imgDirectory = new File(Environment.getExternalStorageDirectory(), "Feedback Screenshots");
        if (!imgDirectory.exists()) {
            imgDirectory.mkdir();
        }

        File imgFile = new File(imgDirectory, System.currentTimeMillis() + ".png");
        screenshotPath = imgFile.getAbsolutePath();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imgFile);
            out.write(buffer);
            out.flush();
        } catch (IOException exception) {
            AppLogger.errorWithTag("Exception while taking Screenshot for Feedback", exception.getMessage());
        } finally {
            IOUtils.closeQuietly(out);
        }

        // Opens even if writing failed, passing the path where the file was meant to be;
        // FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screenshot_path", screenshotPath);
        context.startActivity(intent);
    }

    public String getEmail() {
        if (this.email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return this.email;
        } else {
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    private final float GRAVITY_EARTH = 9.80665f;
    private final int MIN_TIME_BETWEEN_SHAKES_MILLIS = 4000;
    private final int MIN_INTERVAL_BETWEEN_SHAKES_MILLIS = 500;
    private final float SHAKE_THRESHOLD = 2.7f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / GRAVITY_EARTH;
        float gY = y / GRAVITY_EARTH;
        float gZ = z / GRAVITY_EARTH;
        // Acceleration in units of g, about 1 at rest, so the 2.7 threshold needs roughly 26.5
        // m/s².
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();

            // Readings within 500 ms of the last counted shake are ignored, so one jolt spread
            // over many events counts once.
            if (lastShakeTime + MIN_INTERVAL_BETWEEN_SHAKES_MILLIS > now) {
                return;
            }

            // A gap over 4000 ms starts a new burst; shakes 800 ms apart reach count 2, while
            // shakes 5000 ms apart each restart at 1.
            if (lastShakeTime + MIN_TIME_BETWEEN_SHAKES_MILLIS < now) {
                shakeCount = 0;
            }

            lastShakeTime = now;
            shakeCount++;

            // Two counted shakes in one burst start a capture, unless one is already triggered.
            boolean hasShakesThreshold = shakeCount > 1;
            if (hasShakesThreshold && !triggered) {
                triggered = true;
                captureScreenshot();
            }
        }
    }

}
