package app.ui.progress;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Extends Animation to smoothly increase or decrease the progress bar.
 */
public class ProgressAnimation extends Animation {

    private float startProgress;
    private float endProgress;
    private ProgressBar progressBar;

    /**
     * A start at or past 100 also resets the bar itself to zero before the animation runs.
     */
    public ProgressAnimation(ProgressBar progressBar, float start, float end) {
        this.startProgress = start;
        this.endProgress = end;
        this.progressBar = progressBar;
        // A start at or past 100 restarts the progress from zero
        if (startProgress >= 100) {
            startProgress = 0;
            progressBar.setProgress(0);
        }
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // Linear between the two ends, e.g. start 20, end 80 at time 0.5 gives 50; the int cast
        // truncates.
        float progressValue = startProgress + ((endProgress - startProgress) * interpolatedTime);
        progressBar.setProgress((int) progressValue);
    }
}
