/*
 * Holds the rule checker's report state: a TimeReport per ReportItem, a Summary seeded with one
 * zero item per SUMMARY_ITEMS key, and check results. updateCheckResult stores the live results
 * whenever the incoming set differs. getChangedCheckResultList then merges them into
 * chkResultListCopy, keeping RED results that are no longer live. It returns that list only when
 * something differed, otherwise null. Both list operations run under chkListLock, and
 * updateCheckResult must run first because it creates the live list.
 */
package com.jalriren.rules;

import java.util.ArrayList;

public class RuleCheckReport {

    /**
     * Keys of the summary items, each tied to the report it comes from; opt is 0 for elapsed keys
     * and 1 for remained keys.
     */
    enum SUMMARY_ITEMS {
        CYCLE_ELAPSED("cycle elapsed",
                ReportItem.CYCLE_DUTY,
                0
                ),
        CYCLE_REMAINED("cycle remained", ReportItem.CYCLE_DUTY,1),
        DAY_DUTY_ELAPSED("day duty elapsed",
                ReportItem.SHIFT_DUTY,
                0
                ),
        DAY_DUTY_REMAINED("day duty remained",
                ReportItem.SHIFT_DUTY,1
                ),
        DAY_DRIVING_ELAPSED("day driving elapsed",
                ReportItem.SHIFT_DRIVING, 0),
        DAY_DRIVING_REMAINED("day driving remained",
                ReportItem.SHIFT_DRIVING, 1);

        String key;
        ReportItem rptItem;
        int opt;

        SUMMARY_ITEMS(String key, ReportItem rptItem, int opt) {
            this.key = key;
            this.opt = opt;
            this.rptItem = rptItem;
        }
    };

    /**
     * Each item names the RuleConfig meter it reports on; the sleep and cycle off-duty items use
     * the reset meters.
     */
    public enum ReportItem {
        CYCLE_CLOCK(RuleConfig.MeterNames.CYCLE_CLOCK),
        CYCLE_DUTY(RuleConfig.MeterNames.CYCLE_DUTY),
        SHIFT_DUTY(RuleConfig.MeterNames.SHIFT_DUTY),
        SHIFT_DRIVING(RuleConfig.MeterNames.SHIFT_DRIVING),
        TRIP_DRIVING(RuleConfig.MeterNames.TRIP_DRIVING),
        SHIFT_SLEEP(RuleConfig.MeterNames.SHIFT_RESET),
        TRIP_SLEEP(RuleConfig.MeterNames.TRIP_RESET),
        CYCLE_OFF_DUTY(RuleConfig.MeterNames.CYCLE_RESET);

        RuleConfig.MeterNames meterName;
        ReportItem(RuleConfig.MeterNames meterName) {
            this.meterName = meterName;
        }
    }

    private static final String TAG = RuleCheckReport.class.getName();

    Summary summary = new Summary();

    private final Object chkListLock = new Object();
    private ArrayList<CheckResult> chkResultListCopy = new ArrayList<CheckResult>();
    private ArrayList<CheckResult> chkResultList = null;

    /**
     * Indexed by ReportItem declaration order, as getIndex computes it.
     */
    private TimeReport[] timeReports = new TimeReport[ReportItem.values().length];

    RuleCheckReport() {
        for (int i = 0; i < ReportItem.values().length; i++) {
            timeReports[i] = new TimeReport();
        }

        for (SUMMARY_ITEMS summaryItems : SUMMARY_ITEMS.values()) {
            summary.items.add(new RuleSummaryItem(summaryItems.key, 0L));
        }
    }

    /**
     * Walks the enum values to find the item's position; an item that matches none, such as null,
     * yields the value count, which getTimeReport treats as out of range.
     */
    private int getIndex(ReportItem item) {
        int index = 0;

        for (ReportItem item_e : ReportItem.values()) {
            if (item_e == item) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Reports no change when the sizes match and every element of checkResults is found in
     * checkResultsSrc by equals. Duplicates are not counted, so [a, a] against [a, b] reads as
     * unchanged.
     */
    static boolean isCheckResultChanged(ArrayList<CheckResult> checkResults,
                                        ArrayList<CheckResult> checkResultsSrc) {
        // return true if different

        boolean changed = true;

        int list_size = checkResultsSrc.size();
        if (list_size == checkResults.size()) {
            changed = false;
            for (CheckResult result : checkResults) {
                if (checkResultsSrc.contains(result) == false) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Compares outside the lock and replaces the list contents inside it; the list object itself
     * is kept, never swapped.
     */
    void updateCheckResult(ArrayList<CheckResult> checkResults) {

        if (chkResultList == null) {
            chkResultList = new ArrayList<CheckResult>();
        }

        if (isCheckResultChanged(checkResults, chkResultList) == true) {
            synchronized (chkListLock) {
                chkResultList.clear();
                for (CheckResult chkResult : checkResults) {
                    chkResultList.add(chkResult);
                }
            }
        }
    }

    public ArrayList<CheckResult> getChangedCheckResultList() {

        ArrayList<CheckResult> chkList = null;
        boolean changed = false;

        synchronized (chkListLock) {
        if (isCheckResultChanged(chkResultList, chkResultListCopy) == true) {
            changed = true;

            synchronized (chkListLock) {

// remove non-red ones first and replace them with live results list
                boolean in_loop = true;
                // Restarts the scan after each removal, because removing from an ArrayList while
                // iterating it with for-each throws ConcurrentModificationException. Only RED
                // results survive this step.
                while (in_loop) {
                    in_loop = false;
                    for (CheckResult result : chkResultListCopy) {
                        if (result.severity != CheckResult.Severity.RED) {
                            chkResultListCopy.remove(result);
                            in_loop = true;
                            break;
                        }
                    }
                }

                for (CheckResult chkResult : chkResultList) {
                    if (chkResultListCopy.contains(chkResult) == false) {
                        chkResultListCopy.add(chkResult);
                    }
                }
            }
        }
        }
        // Returns the stored list itself, so callers see later merges.
        chkList = changed ? chkResultListCopy : null;

        return chkList;
    }

    public synchronized ArrayList<CheckResult> getCheckResultList() {
        return chkResultListCopy;
    }

    /**
     * On the first call with an empty dest it appends new items carrying names and values. Later
     * calls only overwrite values by position, so dest must keep the same order and size.
     */
    public void getSummaryCopy(Summary dest) {
        boolean add_item = false;
        if (dest.items.isEmpty()) {
            add_item = true;
        }
        int index = 0;
        for (RuleSummaryItem item : summary.items) {
            if (add_item == true) {
                RuleSummaryItem dest_item = new RuleSummaryItem(item.name, item.value);
                dest.items.add(dest_item);
            } else {
                dest.items.get(index).value = item.value;
            }
            index++;
        }
    }

    public TimeReport getTimeReport(ReportItem item) {

        int index = getIndex(item);
            TimeReport report = null;

            if ( index < ReportItem.values().length) {
                report = timeReports[index];
            } else {
        RuleUtil.v("RuleChecker", item + " Is out of range ?" + ReportItem.values().length );
            }
            return report;
    }

    public TimeReport getTimeReport(String item_name_in) {
        // Turns a name such as "cycle duty" into CYCLE_DUTY; valueOf throws
        // IllegalArgumentException for a name with no matching item.
        String item_name = item_name_in.replace(" ", "_").toUpperCase();
        ReportItem item = ReportItem.valueOf(item_name);
        return getTimeReport(item);
    }

    public TimeReport getCycleDutyReport() {
        return getTimeReport(ReportItem.CYCLE_DUTY);
    }

    public String getTextCycleRemained() {
        TimeReport tr = getCycleDutyReport();
        return tr.getTextRemained();
    }

    public String getTextDHMSCycleRemained() {
        return getCycleDutyReport().getTextRemainedInDHMS();
    }

    public long getSecCycleRemained() {
        return getCycleDutyReport().getTimeRemainedSec();
    }
}
