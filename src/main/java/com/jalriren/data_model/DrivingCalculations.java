/*
 * Carries shift-cycle and time-to-drive-again values as percentages, integers and display text.
 * initialize changes nothing and returns this.
 */
package com.jalriren.data_model;

public class DrivingCalculations {
    public double shiftCyclePercentage;
    public double timeToDriveAgainPercentage;
    public int shiftFinalTimeRemaining;
    public int timeToDriveAgain;
    public String shiftCycleText;
    public String timeToDriveAgainText;

    public DrivingCalculations initialize() {
        return this;
    }
}
