/*
 * Feeds RuleChecker whole duty-status histories and checks which meters come back red. The rules
 * covered are the US 11-hour driving, 14-hour duty, 30-minute break, 10-hour shift reset, 60-hour
 * cycle and 34-hour restart, plus the Canadian daily off-duty and 16-hour elapsed rules. Each test
 * builds a checker, logs events in rising time through log, and reads the CheckResult list that
 * the last event returns with isRed and hasResult. The last tests place events before the current
 * time to check chkManualStateChange warnings and the remaining-time reports. Any second history
 * within one test calls CheckResult.resetAll before it starts.
 */
package com.jalriren.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalriren.local.Terms;
import com.jalriren.local.TermsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Hours-of-service checking as SingletonCoordinator.renewRuleChecker sets it up: a new RuleChecker,
 * init with the country and cycle, then the duty-status history. With no stored logs to replay
 * (a null RuleLogParsing) the history goes in the way RuleChecker.parseLog feeds each logged event:
 * chkRules with the event's status name, false, its time in ms and its sub-state.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleCheckerTest {

    /**
     * An hour and a minute in milliseconds, the unit that chkRules takes for event times.
     */
    static final long H = 3600000L;
    static final long MIN = 60000L;

    /**
     * Each test sets this, and log always feeds whichever checker is current; a test that starts a
     * second history replaces it.
     */
    RuleChecker checker;
    /** Local midnight, as the rule code computes it, of a day in the past. */
    long day0;

    @Before
    public void setUp() {
        // The default term texts are loaded, and the manual-change test compares a warning against
        // them.
        TermsFactory.initDefTerms();
        // Check results are pooled per rule id for the whole process; start each history clean.
        CheckResult.resetAll();
        // A fixed past timestamp, so day0 falls on the same day every run; tests add hours to it.
        day0 = TimeUtl.getTimeMilsStartOfDay(1686000000000L, 0, 0);
    }

    /**
     * Follows the set-up order: construct first, then init with the cycle days and country, before
     * any event is logged.
     */
    private RuleChecker newChecker(String country, int cycle_days) {
        RuleChecker rc = new RuleChecker(null);
        rc.init(null, cycle_days, country, 0);
        return rc;
    }

    /**
     * Feeds one event and returns what chkRules reports at that moment; every test feeds events in
     * rising time, each one ending the status before it.
     */
    private ArrayList<CheckResult> log(String status, long ts) {
        return checker.chkRules(status, false, ts, null);
    }

    /**
     * True if any result for the meter is red, even when the list holds several results for that
     * meter.
     */
    private static boolean isRed(ArrayList<CheckResult> results, RuleConfig.MeterNames meter) {
        for (CheckResult result : results)
            if (result.ruleId.meterName == meter && result.isRed())
                return true;
        return false;
    }

    /**
     * Lets a test show that, well under a limit, chkRules returns no result at all for the meter,
     * not just a result that is not red.
     */
    private static boolean hasResult(ArrayList<CheckResult> results, RuleConfig.MeterNames meter) {
        for (CheckResult result : results)
            if (result.ruleId.meterName == meter)
                return true;
        return false;
    }

    @Test
    public void usShiftDrivingOverElevenHoursIsRed() {
        checker = newChecker("USA", 7);
        log("Off Duty", day0);
        log("Driving", day0 + 5 * H);
        log("Off Duty", day0 + 9 * H);
        log("Driving", day0 + 10 * H);
        log("Off Duty", day0 + 14 * H);
        // 8 hours driven so far: no result at all for the shift driving limit.
        ArrayList<CheckResult> results = log("Driving", day0 + 15 * H);
        assertFalse(hasResult(results, RuleConfig.MeterNames.SHIFT_DRIVING));

        // 11.5 hours driven (no stretch over 4 hours, 11.5 hours on duty).
        results = log("Off Duty", day0 + 18 * H + 30 * MIN);
        // Red once driving passes 11 hours; the shift from 5:00 to 18:30 spans only 13.5 hours, so
        // the duty meter stays clear.
        assertTrue(isRed(results, RuleConfig.MeterNames.SHIFT_DRIVING));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DUTY));
        assertFalse(isRed(results, RuleConfig.MeterNames.TRIP_DRIVING));
    }

    @Test
    public void usDrivingAfterFourteenOnDutyHoursIsRed() {
        checker = newChecker("USA", 7);
        log("Off Duty", day0);
        log("On Duty", day0 + 3 * H);
        log("Driving", day0 + 6 * H);
        log("Off Duty", day0 + 10 * H);
        log("On Duty", day0 + 11 * H);
        // 10 hours on duty, 4 of them driving.
        ArrayList<CheckResult> results = log("Driving", day0 + 14 * H);
        assertFalse(hasResult(results, RuleConfig.MeterNames.SHIFT_DUTY));

        // Driving on to 14.5 hours on duty, 8.5 of them driving.
        results = log("Off Duty", day0 + 18 * H + 30 * MIN);
        // On duty 3 + 4 + 3 + 4.5 = 14.5 hours, leaving out the 1 hour off between 10:00 and
        // 11:00.
        assertTrue(isRed(results, RuleConfig.MeterNames.SHIFT_DUTY));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DRIVING));
    }

    @Test
    public void usRestBreakNeedsHalfHourOffDutyWithinEightHours() {
        checker = newChecker("USA", 7);
        log("Off Duty", day0);
        log("On Duty", day0 + 2 * H);
        // A 40 minute rest after 5 hours restarts the count.
        log("Off Duty", day0 + 7 * H);
        log("On Duty", day0 + 7 * H + 40 * MIN);
        log("Driving", day0 + 10 * H + 40 * MIN);
        ArrayList<CheckResult> results = log("Off Duty", day0 + 11 * H + 40 * MIN);
        // Had the 40 minutes not reset the count, 2:00 to 11:40 would already hold 9 hours on duty
        // with driving in them, so this meter would be red.
        assertFalse(isRed(results, RuleConfig.MeterNames.TRIP_DRIVING));

        // A 20 minute rest does not: 4 + 4.5 hours since the last half hour off.
        log("Driving", day0 + 12 * H);
        results = log("Off Duty", day0 + 16 * H + 30 * MIN);
        assertTrue(isRed(results, RuleConfig.MeterNames.TRIP_DRIVING));
        // 2:00 to 16:30 spans 14.5 hours but holds only 13.5 on duty and 5.5 driving, so neither
        // shift meter is red.
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DRIVING));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DUTY));
    }

    @Test
    public void usShiftRestartsOnlyAfterTenHoursOffDuty() {
        checker = newChecker("USA", 7);
        log("Off Duty", day0);
        log("Driving", day0 + 5 * H);
        log("Off Duty", day0 + 9 * H);
        log("Driving", day0 + 10 * H);
        log("Off Duty", day0 + 14 * H);
        log("Driving", day0 + 15 * H);
        log("Off Duty", day0 + 17 * H + 30 * MIN);
        // 10.5 hours driven, 9 hours off: the next hour of driving is still in the same shift.
        log("Driving", day0 + 26 * H + 30 * MIN);
        ArrayList<CheckResult> results = log("Off Duty", day0 + 27 * H + 30 * MIN);
        assertTrue(isRed(results, RuleConfig.MeterNames.SHIFT_DRIVING));

        // 11 hours off start a new shift, with no start-of-shift violation.
        log("Driving", day0 + 38 * H + 30 * MIN);
        results = log("Off Duty", day0 + 39 * H + 30 * MIN);
        // Only 1 hour driven in the new shift, so the earlier 11.5 hours no longer count.
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DRIVING));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_START));
    }

    /**
     * Days of 12 hours on duty (8 driving), each shift after 11 hours off; the last day drives half
     * an hour longer.
     */
    private ArrayList<CheckResult> workDays(int days) {
        // Only the result of the last day's final Off Duty is returned; earlier results are
        // dropped.
        ArrayList<CheckResult> results = null;
        // A single Off Duty at day0 opens the history; each later day begins after 11 hours off,
        // from the previous 19:00 to 6:00.
        log("Off Duty", day0);
        for (int i = 0; i < days; i++) {
            long day = day0 + i * 24 * H;
            log("On Duty", day + 6 * H);
            log("Driving", day + 8 * H);
            log("Off Duty", day + 12 * H);
            log("On Duty", day + 13 * H);
            log("Driving", day + 15 * H);
            // Days of 12 hours on duty: 5 days make 4 × 12 + 12.5 = 60.5 hours, just over 60,
            // while 4 days make 3 × 12 + 12.5 = 48.5.
            results = log("Off Duty", day + 19 * H + (i == days - 1 ? 30 * MIN : 0));
        }
        return results;
    }

    @Test
    public void usCycleOverSixtyHoursInSevenDaysIsRed() {
        checker = newChecker("USA", 7);
        ArrayList<CheckResult> results = workDays(4);
        // 48.5 hours in 4 days is so far under the limit that no cycle result comes back.
        assertFalse(hasResult(results, RuleConfig.MeterNames.CYCLE_DUTY));

        // setUp ran only once, so a second history needs both a new checker and a cleared result
        // pool.
        checker = newChecker("USA", 7);
        CheckResult.resetAll();
        results = workDays(5);
        // 60.5 hours on duty within 7 days, over 60.
        assertTrue(isRed(results, RuleConfig.MeterNames.CYCLE_DUTY));
        // The last day alone is 12.5 hours on duty and 8.5 driving, inside both shift limits.
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DUTY));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DRIVING));
    }

    @Test
    public void usCycleRestartsAfterThirtyFourHoursOffDuty() {
        checker = newChecker("USA", 7);
        workDays(5);
        // The fifth day ends at day 4 plus 19:30; 35 hours off from then exceed the 34-hour
        // restart.
        long rest_end = day0 + 4 * 24 * H + 19 * H + 30 * MIN + 35 * H;
        log("Driving", rest_end);
        ArrayList<CheckResult> results = log("Off Duty", rest_end + H);
        // After the restart the cycle holds only the new hour of driving, not the earlier 60.5
        // hours.
        assertFalse(isRed(results, RuleConfig.MeterNames.CYCLE_DUTY));
    }

    @Test
    public void cycleLookupByLocationUsesThatCountrysCycles() {
        // The log summary looks up the driver's cycle by location, cycle days and work hours per
        // day, whichever country the running checker was set up for.
        checker = newChecker("USA", 7);
        RuleConfig.CycleSpec brazil = RuleConfig.getCycleSpecByLocationCycleDays("BRAZIL", 7, 10);
        // 5 work days of 10 hours: Brazil's 50-hour cycle, not its 40-hour one.
        assertEquals(50, brazil.getCycleHours());
    }

    @Test
    public void canadaDayWithoutTenHoursOffDutyIsRed() {
        // A day's log opens with the status carried over one second after the day starts.
        checker = newChecker("CANADA", 7);
        log("Off Duty", day0 + 1000);
        log("On Duty", day0 + 10 * H + 30 * MIN);
        ArrayList<CheckResult> results = log("Off Duty", day0 + 22 * H);
        // The 10.5 hours off before 10:30 already meet the daily 10, so even at 22:00 the meter
        // gives no result.
        assertFalse(hasResult(results, RuleConfig.MeterNames.DAY_OFF_DUTY));

        // 2 + 3 hours off and on duty (not driving) from 9:00: from 19:00 the day can no longer
        // hold 10 hours off duty.
        checker = newChecker("CANADA", 7);
        CheckResult.resetAll();
        log("Off Duty", day0 + 1000);
        log("On Duty", day0 + 2 * H);
        log("Off Duty", day0 + 6 * H);
        log("On Duty", day0 + 9 * H);
        results = log("On Duty", day0 + 20 * H);
        // At 20:00 the day holds 5 hours off, plus at most 4 more before midnight: 9 in all, so it
        // is red before the day ends.
        assertTrue(isRed(results, RuleConfig.MeterNames.DAY_OFF_DUTY));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DUTY));
    }

    @Test
    public void canadaNoDrivingSixteenHoursAfterShiftStart() {
        checker = newChecker("CANADA", 7);
        long day1 = day0 + 24 * H;
        log("Off Duty", day0 + 1000);
        // The shift starts at 6:00 after the day off; breaks do not stop its clock.
        log("On Duty", day1 + 6 * H);
        log("Off Duty", day1 + 10 * H);
        log("On Duty", day1 + 14 * H);
        log("Off Duty", day1 + 18 * H);
        log("Driving", day1 + 19 * H);
        ArrayList<CheckResult> results = log("Driving", day1 + 21 * H + 30 * MIN);
        // 21:30 is 15.5 hours after the 6:00 start, still inside 16.
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_ELAPSED_DRIVING));

        results = log("Off Duty", day1 + 22 * H + 30 * MIN);
        // Driving runs to 22:30, 16.5 hours after the 6:00 start.
        assertTrue(isRed(results, RuleConfig.MeterNames.SHIFT_ELAPSED_DRIVING));
        assertFalse(isRed(results, RuleConfig.MeterNames.SHIFT_DUTY));
        // Day1 holds 6 + 4 + 1 = 11 hours off and 4 + 4 + 3.5 = 11.5 on duty, so the daily and
        // shift meters stay clear.
        assertFalse(isRed(results, RuleConfig.MeterNames.DAY_OFF_DUTY));
    }

    @Test
    public void manualChangeToDrivingWarnsWhenItBreaksTheRestBreak() {
        // Events are placed before the current time, since these checks measure the open status up
        // to now.
        long now = System.currentTimeMillis();
        checker = newChecker("USA", 7);
        log("Off Duty", now - 20 * H);
        log("On Duty", now - 2 * H);
        // After 18 hours off and 2 on duty, driving breaks nothing, so no warning comes back.
        assertNull(checker.chkManualStateChange("Driving", null));

        // 9 hours on duty since the last rest break: no violation until the driver drives.
        checker = newChecker("USA", 7);
        log("Off Duty", now - 20 * H);
        log("On Duty", now - 9 * H);
        // A repeated On Duty event at 8.5 hours on duty makes chkRules check again without
        // changing the status; with no driving the break meter is not red.
        assertFalse(isRed(log("On Duty", now - 30 * MIN), RuleConfig.MeterNames.TRIP_DRIVING));
        // Going off duty breaks no rule, so there is no warning.
        assertNull(checker.chkManualStateChange("Off Duty", null));
        // Driving now would start 9 hours after the last half hour off, over the 8.
        String warning = checker.chkManualStateChange("Driving", null);
        assertNotNull(warning);
        // The warning holds the break rule's default text filled with 30 and 8.
        assertTrue(warning, warning.contains(Terms.stringFormatIntList(
                Terms.TERMS.SF_BREAK_MAX_CONSECUTIVE_DRIVING.getStr(), "30", "8")));
    }

    @Test
    public void timeReportGivesDrivingAndCycleTimeLeft() {
        long now = System.currentTimeMillis();
        checker = newChecker("USA", 7);
        log("Off Duty", now - 20 * H);
        log("On Duty", now - 10 * H);
        log("Off Duty", now - 5 * H);
        log("Driving", now - 4 * H);

        // 4 hours driven leave 7, but 9 hours on duty leave only 5 of the 14.
        TimeReport driving = checker.getTimeReport("Driving", null);
        // The smaller of the two limits wins: min(7, 5) = 5 hours, given in seconds; the 60 s
        // slack covers the time between reading now and this call.
        assertEquals(5 * 3600, driving.getTimeRemainedSec(), 60);
        // 60 hours in 7 days, 9 used.
        long cycle_left = checker.getReport("Driving").getSecCycleRemained();
        // Only the 9 on-duty hours of the last 20 count against the cycle: 60 - 9 = 51 hours,
        // given in seconds.
        assertEquals(51 * 3600, cycle_left, 60);
    }

    @Test
    public void timeReportWhileSleepingWithShiftDutyLeftIsTheTripRest() {
        long now = System.currentTimeMillis();
        checker = newChecker("USA", 7);
        log("Off Duty", now - 30 * H);
        log("On Duty", now - 8 * H);
        log("Sleeping", now - 2 * H);

        // 6 hours on duty leave 8 of the 14: the sleep counts as a rest within the shift.
        TimeReport sleeping = checker.getTimeReport("Sleeping", null);
        // getTimeReport for Sleeping gives back the very TRIP_SLEEP object held in the report for
        // that status, not an equal one.
        assertSame(checker.getReport("Sleeping").getTimeReport(RuleCheckReport.ReportItem.TRIP_SLEEP), sleeping);
    }
}
