/*
 * Accumulating stopwatch: start and stop toggle paused, each running span adds wall-clock
 * milliseconds to elapsedTime, and the total is never reset.
 */
package app.timer;

public class StopWatch
{
    private long startTime = -1;  // start time of the timer
    private long elapsedTime = 0; // difference between start time and end time
    private boolean paused = true;

    public long getElapsedTime()
    {
        if(paused) {
            return elapsedTime;
        }
        else {
            // Folds the running span into the total and restarts the span, so reads don't
            // double-count: start at 1000, read at 1500 gives 500, stop at 1800 gives 800.
            elapsedTime += System.currentTimeMillis() - startTime;
            startTime = System.currentTimeMillis();
            return elapsedTime;
        }
    }

    public void start()
    {
        if (!paused) {
            return;
        }

        startTime = System.currentTimeMillis();
        paused = false;
    }

    public long stop() // return the elapsed time
    {
        if (paused) {
            return elapsedTime;
        }

        paused = true;
        elapsedTime += System.currentTimeMillis() - startTime;
        return elapsedTime;
    }
}
