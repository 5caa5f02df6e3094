package com.vmware.ws1.wha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vmware.ws1.wha.AndroidWorkHoursAccessController;
import com.vmware.ws1.wha.AndroidWorkHoursAccessControllerKt;
import com.vmware.ws1.wha.R;
import com.vmware.ws1.wha.model.WorkHourAccessProfile;
import com.vmware.ws1.wha.storage.ConfigStorage;
import com.vmware.ws1.wha.worker.ApplicationAccessStatus;
import com.vmware.ws1.wha.worker.DataSynchronization;
import com.vmware.ws1.wha.worker.WorkHourPolicyType;
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider;
import com.vmware.ws1.wha.worker.WorkerStatus;

import kotlin.coroutines.Continuation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the status and sync vary between calls; the schedule policy, 0 and null stay fixed.
     */
    private static ApplicationAccessStatus status(ApplicationAccessStatus.Status value, DataSynchronization sync) {
        return new ApplicationAccessStatus(value, WorkHourPolicyType.SCHEDULE, 0, null, sync);
    }

    private BlockUI defaultBlockUI() {
        // Every method throws, so any fetch during the test fails it.
        WorkHoursAccessProvider provider = new WorkHoursAccessProvider() {
            @Override
            public Object fetchWorkerCurrentStatus(boolean force, Continuation<? super WorkerStatus> continuation) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Object fetchWorkHourAccessProfile(Continuation<? super WorkHourAccessProfile> continuation) {
                throw new UnsupportedOperationException();
            }
        };
        UIProvider uiProvider = new UIProvider() {
            @Override
            public BlockUI getBlockUI() {
                return null;
            }

            @Override
            public boolean allowApplicationBlock() {
                return true;
            }
        };
        ConfigStorage storage = new ConfigStorage() {
            @Override public WorkHourAccessProfile getProfileData() { return null; }
            @Override public long getLastRefreshTime() { return 0; }
            @Override public void updateProfileData(WorkHourAccessProfile profile) { }
            @Override public void updateLastRefreshTime(long refreshTime) { }
        };
        // Built only for its side effect: the default block UI is read from the top-level getter
        // after construction, so the order of these two lines matters.
        new AndroidWorkHoursAccessController(app, provider, uiProvider, (status, error) -> { }, storage);
        return AndroidWorkHoursAccessControllerKt.getDefaultBlockUI();
    }

    @Test
    public void restrictedStatusShowsTheBlockerUntilAccessReturns() {
        BlockUI blockUI = defaultBlockUI();
        blockUI.applyStatus(status(ApplicationAccessStatus.Status.RESTRICTED, DataSynchronization.COMPLETED));

        // The blocker is started from the application; the intent is then built into one activity,
        // and later applyStatus calls must update that same instance.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockerActivity.class.getName(), started.getComponent().getClassName());
        // setup() drives create, start and resume, so the views exist before the checks.
        BlockerActivity activity = Robolectric.buildActivity(BlockerActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.block_screen_title), ((TextView) activity.findViewById(R.id.blocked_header)).getText().toString());
        assertEquals(app.getString(R.string.availableDuringScheduledHours), ((TextView) activity.findViewById(R.id.blocked_details)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_button).getVisibility());

        // Still restricted but sync pending: the same activity switches to progress and hides
        // retry.
        blockUI.applyStatus(status(ApplicationAccessStatus.Status.RESTRICTED, DataSynchronization.PENDING));
        assertEquals(app.getString(R.string.synchronization_in_progress_title), ((TextView) activity.findViewById(R.id.blocked_header)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // Back must not finish the blocker; only a status that is not restricted does.
        activity.onBackPressed();
        assertFalse("back does not leave the blocker", activity.isFinishing());
        blockUI.applyStatus(status(ApplicationAccessStatus.Status.NOT_RESTRICTED, DataSynchronization.COMPLETED));
        assertTrue(activity.isFinishing());
    }
}
