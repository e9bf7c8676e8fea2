/*
 * Holds an elapsed and a remaining duration in milliseconds together with a display label, and
 * derives fractions, whole seconds and formatted strings from them. The fields are package-private
 * and are filled in by other code in the package. All text goes through getText, which handles the
 * sign and hands formatting to the TimeUtl helpers.
 */
package com.jalriren.rules;

public class TimeReport {
    // in ms
    long timeElapsed, timeRemained;

    // label time to be displayed on screen
    String labelTimeRemained;

    // return 0-1.
    public double getPercentage(boolean getElapsed) {
        // The fraction is taken of elapsed plus remaining and is 0 when that sum is 0. For
        // example, 30000 elapsed and 90000 remaining give 0.25 elapsed and 0.75 remaining. A
        // negative remaining value pushes the elapsed fraction above 1: 120000 and -20000 give
        // 1.2.
        double pert = 0.0;
        if (timeElapsed + timeRemained != 0) {
            if (getElapsed) {
                pert = (double) timeElapsed / (double) (timeElapsed + timeRemained);
            } else {
                pert = (double) timeRemained / (double) (timeElapsed + timeRemained);
            }
        }
        return pert;
    }

    public double getPertElapsed() {
        return getPercentage(true);
    }

    public double getPertRemained() {
        return getPercentage(false);
    }


    /**
     * A negative value is either clamped to 0 or shown as its magnitude with a leading "-";
     * four_value adds a day prefix. Remaining -65000 with ret_neg_0 false gives "-00:01:05".
     */
    public String getText(boolean getElapsed, boolean four_value, boolean ret_neg_0) {
        long ret_time = timeElapsed;
        if (!getElapsed) {
            ret_time = timeRemained;
        }
        String sign = "";
        if (ret_time < 0) {
            if (ret_neg_0) {
                ret_time = 0;
            } else {
                sign = "-";
                ret_time = -ret_time;
            }
        }
        String time_str;
        if (four_value) {
            time_str = TimeUtl.millisToFourValueString(ret_time);
        } else {
            time_str = TimeUtl.millisToThreeValueString(ret_time);
        }
        return sign + time_str;
    }

    public String getTextElapsed() {
        return getText(true, false, false);
    }

    public String getTextRemained() {
        // Overdue time shows as 00:00:00 here, whereas getTextRemainedNeg keeps the minus sign.
        return getText(false, false, true);
    }

    public String getTextRemainedNeg() {
        return getText(false, false, false);
    }

    public String getTextRemainedInDHMS() {
        return getText(false, true, true);
    }

    public String getTextElapsedInDHMS() {
        // Unlike the remaining variant just above, elapsed text keeps a negative sign instead of
        // clamping it.
        return getText(true, true, false);
    }

    public long getTimeElapsed(boolean in_sec) {
        long ret;
        if (in_sec) {
            // Integer division truncates toward zero, so 1999 gives 1 and -1500 gives -1.
            ret = timeElapsed / 1000;
        } else {
            ret = timeElapsed;
        }
        return ret;
    }

    public long getTimeElapsedMilliSec() {
        return getTimeElapsed(false);
    }

    public long getTimeElapsedSec() {
        return getTimeElapsed(true);
    }

    public long getTimeRemained(boolean in_sec) {
        long ret;
        if (in_sec) {
            ret = timeRemained / 1000;
        } else {
            ret = timeRemained;
        }
        return ret;
    }

    public long getTimeRemainedSec() {
        return getTimeRemained(true);
    }

    public long getTimeRemainedMilliSec() {
        return getTimeRemained(false);
    }

    public String getLabelTimeRemained() {
        return labelTimeRemained;
    }
}
