/*
 * Turns one comma-separated driver-behavior broadcast into typed fields: cruise control, pedal
 * positions, seat belt, steering angle, ABS, traction, stability and brake system pressure. The
 * string constructor passes the line to the base class first, and it parses only when the base
 * class reports the driver-behavior record type. Fields are read strictly by position after the
 * "Driver: " prefix is removed. A numeric field that is absent or unreadable gets -1.0 and a state
 * field gets its INVALID constant, the same values the no-argument constructor sets. Values are
 * fixed at construction and read back through getters only.
 */
package com.sollaria.eldblelib;

/**
 * Broadcast positions after the prefix are: 0 cruise set speed, 1 cruise state, 2 throttle, 3
 * accelerator, 4 brake pedal, 5 seat belt, 6 steering angle, 7 ABS, 8 traction, 9 stability and 10
 * brake system pressure. Inserting or reordering a field means shifting every later index.
 */
public class EldDriverBehaviorRecord extends EldBroadcast {
    private double cruiseSetSpeed_kph;
    private EldDriverCruiseStates cruiseStatus;
    private double throttlePosition_pct;
    private double acceleratorPosition_pct;
    private double brakePosition_pct;
    private EldDriverSeatBeltStates seatBeltStatus;
    private double steeringWheelAngle_deg;
    private EldDriverAbsStates absStatus;
    private EldDriverTractionStates tractionStatus;
    private EldDriverStabilityStates stabilityStaus;
    private double brakeSystemPressure_kpa;

    //---------------------------------------------------------------------
    //   Retrieve and return variable
    //---------------------------------------------------------------------

    public double getCruiseSetSpeed_kph() {
        return cruiseSetSpeed_kph;
    }

    public EldDriverCruiseStates getCruiseStatus() {
        return cruiseStatus;
    }

    public double getThrottlePosition_pct() {
        return throttlePosition_pct;
    }

    public double getAcceleratorPosition_pct() {
        return acceleratorPosition_pct;
    }

    public double getBrakePosition_pct() {
        return brakePosition_pct;
    }

    public EldDriverSeatBeltStates getSeatBeltStatus() {
        return seatBeltStatus;
    }

    public double getSteeringWheelAngle_deg() {
        return steeringWheelAngle_deg;
    }

    public EldDriverAbsStates getAbsStatus() {
        return absStatus;
    }

    public EldDriverTractionStates getTractionStatus() {
        return tractionStatus;
    }

    /**
     * The getter keeps the field's spelling, so callers must use getStabilityStaus.
     */
    public EldDriverStabilityStates getStabilityStaus() {
        return stabilityStaus;
    }

    public double getBrakeSystemPressure_kpa() {
        return brakeSystemPressure_kpa;
    }

    //---------------------------------------------------------------------
    //   Default constructor
    //---------------------------------------------------------------------
    EldDriverBehaviorRecord() {
        // Both constructors are package-private, so only code in this package creates records.
        // Here every numeric field starts at -1.0 and every state at its INVALID constant, marking
        // a value that was never read.
        cruiseSetSpeed_kph = -1.0;
        cruiseStatus = EldDriverCruiseStates.CRUISE_INVALID;
        throttlePosition_pct = -1.0;
        acceleratorPosition_pct = -1.0;
        brakePosition_pct = -1.0;
        seatBeltStatus = EldDriverSeatBeltStates.BELT_INVALID;
        steeringWheelAngle_deg = -1.0;
        absStatus = EldDriverAbsStates.ABS_INVALID;
        tractionStatus = EldDriverTractionStates.TRACTION_INVALID;
        stabilityStaus = EldDriverStabilityStates.STABILITY_INVALID;
        brakeSystemPressure_kpa = -1.0;
    }

    //---------------------------------------------------------------------
    //   Constructor that takes broadcast data
    //---------------------------------------------------------------------
    EldDriverBehaviorRecord(String broadcastData) {
        // The base class sees the same string first, and the record type tested below is whatever
        // it derived from it.
        super(broadcastData);

        // When the type does not match, nothing below runs and no field is assigned. The doubles
        // then stay 0.0 and the state fields null, not the -1.0 and INVALID defaults of the
        // no-argument constructor.
        if (this.getRecType() == EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD) {
            // Scratch integer reused by each state field's switch.
            int tmpState;

            // A plain split keeps any spaces around values and drops trailing empty strings, so a
            // line ending in empty fields yields fewer than 11 entries.
            String[] dataList = broadcastData.split(",");

            // remove header string leaving fields
            dataList[0] = dataList[0].replace("Driver: ", "");

            // Cruise Set Speed
            try {
                // Example: "Driver: 88.5,5,..." leaves "88.5" here, giving 88.5.
                // Double.parseDouble ignores surrounding whitespace, while empty or non-numeric
                // text throws and falls back to -1.0.
                cruiseSetSpeed_kph = Double.parseDouble(dataList[0]);;
            } catch (NumberFormatException e) {
                cruiseSetSpeed_kph = -1.0;
            }

            // Cruise Status
            try {
                // Integer.parseInt does not trim, so " 5" throws and ends as CRUISE_INVALID,
                // whereas "5" becomes CRUISE_SET.
                tmpState = Integer.parseInt(dataList[1]);
                // Codes 0 to 7 map one-to-one onto cruise states; any other integer, such as 8 or
                // -1, becomes CRUISE_INVALID.
                switch (tmpState) {
                    case 0:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_OFF;
                        break;
                    case 1:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_HOLD;
                        break;
                    case 2:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_ACCELERATE;
                        break;
                    case 3:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_DECELERATE;
                        break;
                    case 4:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_RESUME;
                        break;
                    case 5:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_SET;
                        break;
                    case 6:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_ACCELERATOR_OVERRIDE;
                        break;
                    case 7:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_NA;
                        break;
                    default:
                        cruiseStatus = EldDriverCruiseStates.CRUISE_INVALID;
                }
            } catch (Exception e) {
                cruiseStatus = EldDriverCruiseStates.CRUISE_INVALID;
            }

            // Throttle Position
            try {
                throttlePosition_pct = Double.parseDouble(dataList[2]);;
            } catch (NumberFormatException e) {
                throttlePosition_pct = -1.0;
            }

            // Accelerator Position
            try {
                acceleratorPosition_pct = Double.parseDouble(dataList[3]);;
            } catch (NumberFormatException e) {
                acceleratorPosition_pct = -1.0;
            }

            // Brake Position
            try {
                brakePosition_pct = Double.parseDouble(dataList[4]);;
            } catch (NumberFormatException e) {
                brakePosition_pct = -1.0;
            }

            // Seat Belt Status
            try {
                tmpState = Integer.parseInt(dataList[5]);
                // Codes 0 to 3 are unlocked, locked, unknown and not available; 4 or higher, or a
                // negative code, gives BELT_INVALID.
                switch (tmpState) {
                    case 0:
                        seatBeltStatus = EldDriverSeatBeltStates.BELT_UNLOCKED;
                        break;
                    case 1:
                        seatBeltStatus = EldDriverSeatBeltStates.BELT_LOCKED;
                        break;
                    case 2:
                        seatBeltStatus = EldDriverSeatBeltStates.BELT_UNKNOWN;
                        break;
                    case 3:
                        seatBeltStatus = EldDriverSeatBeltStates.BELT_NA;
                        break;
                    default:
                        seatBeltStatus = EldDriverSeatBeltStates.BELT_INVALID;
                }
            } catch (Exception e) {
                seatBeltStatus = EldDriverSeatBeltStates.BELT_INVALID;
            }

            // Steering Wheel Angle
            try {
                steeringWheelAngle_deg = Double.parseDouble(dataList[6]);;
            } catch (NumberFormatException e) {
                steeringWheelAngle_deg = -1.0;
            }

            // Abs Status
            try {
                tmpState = Integer.parseInt(dataList[7]);
                // Here 0 is passive and 1 active, 2 is reserved and 3 not available, and any other
                // code gives ABS_INVALID.
                switch (tmpState) {
                    case 0:
                        absStatus = EldDriverAbsStates.ABS_PASSIVE;
                        break;
                    case 1:
                        absStatus = EldDriverAbsStates.ABS_ACTIVE;
                        break;
                    case 2:
                        absStatus = EldDriverAbsStates.ABS_RESERVED;
                        break;
                    case 3:
                        absStatus = EldDriverAbsStates.ABS_NA;
                        break;
                    default:
                        absStatus = EldDriverAbsStates.ABS_INVALID;
                }
            } catch (Exception e) {
                absStatus = EldDriverAbsStates.ABS_INVALID;
            }

            // Traction Status
            try {
                tmpState = Integer.parseInt(dataList[8]);
                // Codes 0 to 3 are off, on, error and not available; any other code maps to
                // TRACTION_INVALID.
                switch (tmpState) {
                    case 0:
                        tractionStatus = EldDriverTractionStates.TRACTION_OFF;
                        break;
                    case 1:
                        tractionStatus = EldDriverTractionStates.TRACTION_ON;
                        break;
                    case 2:
                        tractionStatus = EldDriverTractionStates.TRACTION_ERROR;
                        break;
                    case 3:
                        tractionStatus = EldDriverTractionStates.TRACTION_NA;
                        break;
                    default:
                        tractionStatus = EldDriverTractionStates.TRACTION_INVALID;
                }
            } catch (Exception e) {
                tractionStatus = EldDriverTractionStates.TRACTION_INVALID;
            }


            // Stability Status
            try {
                tmpState = Integer.parseInt(dataList[9]);
                // Same code layout as the ABS field: 0 passive, 1 active, 2 reserved, 3 not
                // available.
                switch (tmpState) {
                    case 0:
                        stabilityStaus = EldDriverStabilityStates.STABILITY_PASSIVE;
                        break;
                    case 1:
                        stabilityStaus = EldDriverStabilityStates.STABILITY_ACTIVE;
                        break;
                    case 2:
                        stabilityStaus = EldDriverStabilityStates.STABILITY_RESERVED;
                        break;
                    case 3:
                        stabilityStaus = EldDriverStabilityStates.STABILITY_NA;
                        break;
                    default:
                        stabilityStaus = EldDriverStabilityStates.STABILITY_INVALID;
                }
            } catch (Exception e) {
                stabilityStaus = EldDriverStabilityStates.STABILITY_INVALID;
            }

            // Brake System Pressure
            try {
                // Index 10 is the last field read; any entries after it are ignored.
                brakeSystemPressure_kpa = Double.parseDouble(dataList[10]);;
            } catch (NumberFormatException e) {
                brakeSystemPressure_kpa = -1.0;
            }
        }
    }
}
