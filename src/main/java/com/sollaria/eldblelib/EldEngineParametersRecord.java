/*
 * Parses one comma-separated engine broadcast into eighteen numeric readings: pressures, load, air
 * flow, turbo speed, temperatures, torque, oil and coolant levels, trip fuel and fuel economy. The
 * base class reads the line first, and fields are filled only when it reports the engine record
 * type. Each reading comes from a fixed position after the "Engine: " prefix is stripped. Every
 * field is a double, set to -1.0 by the no-argument constructor or when its text cannot be parsed.
 */
package com.sollaria.eldblelib;

/**
 * Positions are: 0 to 4 oil, turbo boost, intake, fuel and crankcase pressures; 5 load; 6 air
 * flow; 7 turbo RPM; 8 to 12 intake, coolant, oil, fuel and charge cooler temperatures; 13 torque;
 * 14 oil level; 15 coolant level; 16 trip fuel; 17 fuel economy.
 */
public class EldEngineParametersRecord extends EldBroadcast {
    private double oilPressure_kpa;
    private double turboBoost_kpa;
    private double intakePressure_kpa;
    private double fuelPressure_kpa;
    private double crankCasePressure_kpa;
    private double load_pct;
    private double massAirFlow_galPerSec;
    private double turboRpm;
    private double intakeTemp_c;
    private double engineCoolantTemp_c;
    private double engineOilTemp_c;
    private double fuelTemp_c;
    private double chargeCoolerTemp_c;
    private double torgue_Nm;
    private double engineOilLevel_pct;
    private double engineCoolandLevel_pct;
    private double tripFuel_L;
    private double drivingFuelEconomy_LPerKm;



    public double getOilPressure_kpa() {
        return oilPressure_kpa;
    }

    public double getTurboBoost_kpa() {
        return turboBoost_kpa;
    }

    public double getIntakePressure_kpa() {
        return intakePressure_kpa;
    }

    public double getFuelPressure_kpa() {
        return fuelPressure_kpa;
    }

    public double getCrankCasePressure_kpa() {
        return crankCasePressure_kpa;
    }

    public double getLoad_pct() {
        return load_pct;
    }

    public double getMassAirFlow_galPerSec() {
        return massAirFlow_galPerSec;
    }

    public double getTurboRpm() {
        return turboRpm;
    }

    public double getIntakeTemp_c() {
        return intakeTemp_c;
    }

    public double getEngineCoolantTemp_c() {
        return engineCoolantTemp_c;
    }

    public double getEngineOilTemp_c() {
        return engineOilTemp_c;
    }

    public double getFuelTemp_c() {
        return fuelTemp_c;
    }

    public double getChargeCoolerTemp_c() {
        return chargeCoolerTemp_c;
    }

    public double getTorgue_Nm() {
        return torgue_Nm;
    }

    public double getEngineOilLevel_pct() {
        return engineOilLevel_pct;
    }

    public double getEngineCoolandLevel_pct() {
        return engineCoolandLevel_pct;
    }

    public double getTripFuel_L() {
        return tripFuel_L;
    }

    public double getDrivingFuelEconomy_LPerKm() {
        return drivingFuelEconomy_LPerKm;
    }

    /**
     * Package-private; every reading starts at -1.0, the value a failed parse also leaves.
     */
    EldEngineParametersRecord() {
        oilPressure_kpa = -1.0;
        turboBoost_kpa = -1.0;
        intakePressure_kpa = -1.0;
        fuelPressure_kpa = -1.0;
        crankCasePressure_kpa = -1.0;
        load_pct = -1.0;
        massAirFlow_galPerSec = -1.0;
        turboRpm = -1.0;
        intakeTemp_c = -1.0;
        engineCoolantTemp_c = -1.0;
        engineOilTemp_c = -1.0;
        fuelTemp_c = -1.0;
        chargeCoolerTemp_c = -1.0;
        torgue_Nm = -1.0;
        engineOilLevel_pct = -1.0;
        engineCoolandLevel_pct = -1.0;
        tripFuel_L = -1.0;
        drivingFuelEconomy_LPerKm = -1.0;
    }

    EldEngineParametersRecord(String broadcastData) {
        // The engine type test below uses what the base class derived from this string.
        super(broadcastData);

        // If the type differs, nothing is assigned and every reading stays 0.0, not -1.0.
        if (this.getRecType() == EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD) {

            // A plain split keeps spaces, which parseDouble ignores, but drops trailing empty
            // strings, so a line ending in blank fields gives a shorter array. Every parse in this
            // constructor catches only NumberFormatException.
            String[] dataList = broadcastData.split(",");

            // strip off header
            dataList[0] = dataList[0].replace("Engine: ", "");

            // Oil Pressure
            try {
                // Example: "Engine: 310.5,..." leaves "310.5" at index 0 once the prefix is
                // removed, so oil pressure is 310.5. An empty entry or "n/a" gives -1.0.
                oilPressure_kpa = Double.parseDouble(dataList[0]);
            } catch (NumberFormatException e) {
                oilPressure_kpa = -1.0;
            }

            // Turbo Boost
            try {
                turboBoost_kpa = Double.parseDouble(dataList[1]);
            } catch (NumberFormatException e) {
                turboBoost_kpa = -1.0;
            }

            // Intake Pressure
            try {
                intakePressure_kpa = Double.parseDouble(dataList[2]);
            } catch (NumberFormatException e) {
                intakePressure_kpa = -1.0;
            }

            // Fuel Pressure
            try {
                fuelPressure_kpa = Double.parseDouble(dataList[3]);
            } catch (NumberFormatException e) {
                fuelPressure_kpa = -1.0;
            }

            // Crank Case Pressure
            try {
                crankCasePressure_kpa = Double.parseDouble(dataList[4]);
            } catch (NumberFormatException e) {
                crankCasePressure_kpa = -1.0;
            }

            // Engine Load
            try {
                // Load is stored as given with no range check, so values outside 0 to 100 pass
                // through unchanged.
                load_pct = Double.parseDouble(dataList[5]);
            } catch (NumberFormatException e) {
                load_pct = -1.0;
            }

            // Mass Air Flow
            try {
                massAirFlow_galPerSec = Double.parseDouble(dataList[6]);
            } catch (NumberFormatException e) {
                massAirFlow_galPerSec = -1.0;
            }

            // Turbo RPM
            try {
                // Turbo speed is parsed as a double, so a fractional value is kept.
                turboRpm = Double.parseDouble(dataList[7]);
            } catch (NumberFormatException e) {
                turboRpm = -1.0;
            }

            // Intake Temperature
            try {
                // Indices 8 to 12 are the five temperatures, in the order the fields are declared.
                intakeTemp_c = Double.parseDouble(dataList[8]);
            } catch (NumberFormatException e) {
                intakeTemp_c = -1.0;
            }

            // Coolant Temperature
            try {
                engineCoolantTemp_c = Double.parseDouble(dataList[9]);
            } catch (NumberFormatException e) {
                engineCoolantTemp_c = -1.0;
            }

            // Oil Temperature
            try {
                engineOilTemp_c = Double.parseDouble(dataList[10]);
            } catch (NumberFormatException e) {
                engineOilTemp_c = -1.0;
            }

            // Fuel Temperature
            try {
                fuelTemp_c = Double.parseDouble(dataList[11]);
            } catch (NumberFormatException e) {
                fuelTemp_c = -1.0;
            }

            // Charge Cooler Temperature
            try {
                chargeCoolerTemp_c = Double.parseDouble(dataList[12]);
            } catch (NumberFormatException e) {
                chargeCoolerTemp_c = -1.0;
            }

            // Engine Torgue
            try {
                // Torque sits at index 13, between the temperatures and the two level readings.
                torgue_Nm = Double.parseDouble(dataList[13]);
            } catch (NumberFormatException e) {
                torgue_Nm = -1.0;
            }

            // Engine Oil Level
            try {
                // The levels at 14 and 15 are parsed like any other reading; nothing limits them
                // to 0 to 100.
                engineOilLevel_pct = Double.parseDouble(dataList[14]);
            } catch (NumberFormatException e) {
                engineOilLevel_pct = -1.0;
            }

            // Engine Coolant Level
            try {
                engineCoolandLevel_pct = Double.parseDouble(dataList[15]);
            } catch (NumberFormatException e) {
                engineCoolandLevel_pct = -1.0;
            }

            // Trip Fuel
            try {
                // Trip fuel and fuel economy, at indices 16 and 17, close the record.
                tripFuel_L = Double.parseDouble(dataList[16]);
            } catch (NumberFormatException e) {
                tripFuel_L = -1.0;
            }

            // Driving Fuel Economy
            try {
                // Entries after index 17 are ignored.
                drivingFuelEconomy_LPerKm = Double.parseDouble(dataList[17]);
            } catch (NumberFormatException e) {
                drivingFuelEconomy_LPerKm = -1.0;
            }
        }
    }
}
