/*
 * Tests WorkHoursAccessPolicyCriteria.checkWorkAccessProfile through evaluate, which wraps
 * policies and time windows in a schedule-type configuration whose default action is UNKNOWN and
 * returns the app access decided. The windows cover whole days counted from today, so the outcome
 * does not depend on the date the test runs. A last test checks TimeParser's end-time arithmetic.
 */
package com.vmware.ws1.wha.worker;

import static org.junit.Assert.assertEquals;

import com.vmware.ws1.wha.model.Configuration;
import com.vmware.ws1.wha.model.TimeSchedule;
import com.vmware.ws1.wha.model.TimeScheduleMetadata;
import com.vmware.ws1.wha.model.TimeWindow;
import com.vmware.ws1.wha.model.TimeZone;
import com.vmware.ws1.wha.model.WorkAccessProfileConfigurationPolicy;
import com.vmware.ws1.wha.model.WorkHourAccessAction;
import com.vmware.ws1.wha.model.WorkHourAccessActionSet;
import com.vmware.ws1.wha.model.WorkHourAccessProfile;
import com.vmware.ws1.wha.util.TimeParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WorkHoursAccessPolicyCriteriaTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final WorkHoursAccessPolicyCriteria criteria = new WorkHoursAccessPolicyCriteria();

    private static String day(long offsetDays) {
        // Formats today shifted by the offset in the default time zone, so -1 gives yesterday's
        // date and 1 tomorrow's.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetDays * DAY));
    }

    /** A window of the given category over the given days, all day long. */
    private static TimeWindow window(String category, long fromDay, long toDay) {
        TimeSchedule schedule = new TimeSchedule(day(fromDay), day(toDay), null, null, null, null);
        // The same string fills three of the window's fields, so a policy of that category matches
        // whichever of them the criteria compares.
        return new TimeWindow(category, category, "", TimeZone.DEVICE, category, Collections.singletonList(schedule));
    }

    private static WorkAccessProfileConfigurationPolicy policy(String category, WorkHourAccessAction action, int priority) {
        return new WorkAccessProfileConfigurationPolicy(category, new WorkHourAccessActionSet(action), priority);
    }

    private WorkHourAccessAction evaluate(boolean enabled, List<WorkAccessProfileConfigurationPolicy> policies, List<TimeWindow> windows) {
        // UNKNOWN is the configuration's default, returned whenever no single policy decides.
        Configuration configuration = new Configuration(enabled, new WorkHourAccessActionSet(WorkHourAccessAction.UNKNOWN),
                WorkHourPolicyType.SCHEDULE, new TimeScheduleMetadata("yyyy-MM-dd", "HH:mm"));
        return criteria.checkWorkAccessProfile(new WorkHourAccessProfile(configuration, policies, windows)).getAppAccess();
    }

    @Test
    public void theHighestPriorityMatchingPolicyDecides() {
        // Only "shift" covers today; "holiday" ended five days ago.
        List<TimeWindow> windows = Arrays.asList(window("shift", -1, 1), window("holiday", -10, -5));
        // The priority-9 holiday policy does not match, and of the two shift policies priority 5
        // beats 1, so BLOCK wins: a higher number takes precedence.
        assertEquals(WorkHourAccessAction.BLOCK, evaluate(true, Arrays.asList(
                policy("shift", WorkHourAccessAction.ALLOW, 1),
                policy("holiday", WorkHourAccessAction.ALLOW, 9),
                policy("shift", WorkHourAccessAction.BLOCK, 5)), windows));
        assertEquals("a window that is over matches nothing: the defaults apply",
                WorkHourAccessAction.UNKNOWN, evaluate(true, Collections.singletonList(policy("holiday", WorkHourAccessAction.BLOCK, 9)), windows));
    }

    @Test
    public void tiedMatchesThatDisagreeAndDisabledProfilesFallBack() {
        List<TimeWindow> windows = Arrays.asList(window("shift", -1, 1), window("oncall", 0, 2));
        // Both windows cover today and both policies have priority 5 with opposite actions, so
        // neither decides and the UNKNOWN default is returned.
        assertEquals(WorkHourAccessAction.UNKNOWN, evaluate(true, Arrays.asList(
                policy("shift", WorkHourAccessAction.ALLOW, 5),
                policy("oncall", WorkHourAccessAction.BLOCK, 5)), windows));
        // With the profile disabled, ALLOW comes back even though a matching policy says BLOCK.
        assertEquals(WorkHourAccessAction.ALLOW, evaluate(false, Collections.singletonList(
                policy("shift", WorkHourAccessAction.BLOCK, 5)), windows));
    }

    @Test
    public void aDurationsMinutesCarryIntoTheEndHour() {
        // 45 + 30 = 75 minutes, which carries one hour into 11 and leaves 15, giving 11:15 as the
        // integer 1115.
        assertEquals(1115, TimeParser.INSTANCE.getEndTimeFromDuration("10:45", "00:30"));
    }
}
