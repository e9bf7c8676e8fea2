/*
 * Parses one comma-separated emissions broadcast into fifteen positional values. These cover NOx,
 * diesel particulate filter state, the EGR valve, aftertreatment fuel pressure, exhaust
 * temperatures, DEF fluid and the SCR inducement fault state. The base class reads the line first,
 * and fields are filled only when it reports the emissions record type. Splitting tolerates spaces
 * around commas and keeps empty fields, so each position lines up with its index even when some
 * values are blank. Any value that cannot be read becomes -1.0 or the matching INVALID state.
 */
package com.sollaria.eldblelib;

/**
 * Positions after the prefix are: 0 NOx inlet, 1 NOx outlet, 2 ash load, 3 soot load, 4
 * regeneration state, 5 differential pressure, 6 EGR valve, 7 aftertreatment fuel pressure, 8
 * engine exhaust temperature, 9 to 11 exhaust temperatures 1 to 3, 12 DEF level, 13 DEF tank
 * temperature and 14 SCR inducement state.
 */
public class EldEmissionsParametersRecord extends EldBroadcast {
    private double NOxInlet;

    private double NOxOutlet;

    private double ashLoad;
    private double DpfSootLoad;
    private EldEmissionsDpfRegenStates DpfRegenStatus;
    private double DpfDifferentialPressure;
    private double EgrValvePosition;
    private double afterTreatmentFuelPressure;
    private double engineExhaustTemperature;
    private double exhaustTemperature1;
    private double exhaustTemperature2;
    private double exhaustTemperature3;
    private double defFluidLevel;
    private double defTankTemperature;
    private EldEmissionsScrInducmentFaultStates scrInducementFaultStatus;


    //---------------------------------------------------------------------
    //   Retrieve and return variable
    //---------------------------------------------------------------------

    public double getNOxInlet() {
        return NOxInlet;
    }

    public double getNOxOutlet() {
        return NOxOutlet;
    }

    public double getAshLoad() {
        return ashLoad;
    }

    public double getDpfSootLoad() {
        return DpfSootLoad;
    }

    public EldEmissionsDpfRegenStates getDpfRegenStatus() {
        return DpfRegenStatus;
    }

    public double getDpfDifferentialPressure() {
        return DpfDifferentialPressure;
    }

    public double getEgrValvePosition() {
        return EgrValvePosition;
    }

    public double getAfterTreatmentFuelPressure() {
        return afterTreatmentFuelPressure;
    }

    public double getEngineExhaustTemperature() {
        return engineExhaustTemperature;
    }

    public double getExhaustTemperature1() {
        return exhaustTemperature1;
    }

    public double getExhaustTemperature2() {
        return exhaustTemperature2;
    }

    public double getExhaustTemperature3() {
        return exhaustTemperature3;
    }

    public double getDefFluidLevel() {
        return defFluidLevel;
    }

    public double getDefTankTemperature() {
        return defTankTemperature;
    }

    public EldEmissionsScrInducmentFaultStates getScrInducementFaultStatus() {
        return scrInducementFaultStatus;
    }

    //---------------------------------------------------------------------
    //   Default constructor
    //---------------------------------------------------------------------
    EldEmissionsParametersRecord() {
        // Package-private default: every numeric field is -1.0 and both states are INVALID, the
        // same values a failed parse gives each field.
        NOxInlet = -1.0;
        NOxOutlet = -1.0;
        ashLoad = -1.0;
        DpfSootLoad = -1.0;
        DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_INVALID;
        DpfDifferentialPressure = -1.0;
        EgrValvePosition = -1.0;
        afterTreatmentFuelPressure = -1.0;
        engineExhaustTemperature = -1.0;
        exhaustTemperature1 = -1.0;
        exhaustTemperature2 = -1.0;
        exhaustTemperature3 = -1.0;
        defFluidLevel = -1.0;
        defTankTemperature = -1.0;
        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_INVALID;
    }

    //---------------------------------------------------------------------
    //   Constructor that takes broadcast data
    //---------------------------------------------------------------------
    EldEmissionsParametersRecord(String broadcastData) {
        // The type checked below comes from the base class's own reading of this same string.
        super(broadcastData);

        // On a type mismatch no field is assigned, leaving the doubles at 0.0 and the two state
        // fields null rather than the -1.0 and INVALID defaults.
        if (this.getRecType() == EldBroadcastTypes.ELD_EMISSIONS_PARAMETERS_RECORD) {
            // Scratch integer for the two state switches.
            int tmpState;

            // Strip any spaces around the commas; -1 keeps empty trailing fields
            String[] dataList = broadcastData.trim().split("\\s*,\\s*", -1);

            // remove header string leaving fields
            dataList[0]= dataList[0].replace("Emissions: ", "");

            // NOx Inlet
            try {
                // After the prefix is removed the first entry in that example is "4.2". An empty
                // entry kept by the -1 split limit throws NumberFormatException and becomes -1.0.
                NOxInlet = Double.parseDouble(dataList[0]);
            } catch (NumberFormatException e) {
                NOxInlet = -1.0;
            }

            // NOx Outlet
            try {
                NOxOutlet = Double.parseDouble(dataList[1]);
            } catch (NumberFormatException e) {
                NOxOutlet = -1.0;
            }

            // ash Load
            try {
                ashLoad = Double.parseDouble(dataList[2]);
            } catch (NumberFormatException e) {
                ashLoad = -1.0;
            }

            // Dpf Soot Load
            try {
                DpfSootLoad = Double.parseDouble(dataList[3]);
            } catch (NumberFormatException e) {
                DpfSootLoad = -1.0;
            }

            // Dpf Regen Status
            try {
                // Spaces around commas were already stripped, so Integer.parseInt, which does not
                // trim, still accepts a value written as " 2 ".
                tmpState = Integer.parseInt(dataList[4]);
                // Here 0 means active and 1 passive, then 2 not active and 3 not available; any
                // other integer gives DPFREGEN_INVALID.
                switch (tmpState) {
                    case 0:
                        DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_ACTIVE;
                        break;
                    case 1:
                        DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_PASSIVE;
                        break;
                    case 2:
                        DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_NOT_ACTIVE;
                        break;
                    case 3:
                        DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_NA;
                        break;
                    default:
                        DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_INVALID;
                }
            } catch (Exception e) {
                DpfRegenStatus = EldEmissionsDpfRegenStates.DPFREGEN_INVALID;
            }

            // Dpf Differential Pressure
            try {
                // The remaining numeric fields follow the same rule: parse by index and use -1.0
                // on unreadable text. Only NumberFormatException is caught.
                DpfDifferentialPressure = Double.parseDouble(dataList[5]);
            } catch (NumberFormatException e) {
                DpfDifferentialPressure = -1.0;
            }

            // Egr Valve Position
            try {
                EgrValvePosition = Double.parseDouble(dataList[6]);
            } catch (NumberFormatException e) {
                EgrValvePosition = -1.0;
            }

            // Aftertreatment Fuel Pressure
            try {
                afterTreatmentFuelPressure = Double.parseDouble(dataList[7]);
            } catch (NumberFormatException e) {
                afterTreatmentFuelPressure = -1.0;
            }

            // Engine Exhaust Temperature
            try {
                engineExhaustTemperature = Double.parseDouble(dataList[8]);
            } catch (NumberFormatException e) {
                engineExhaustTemperature = -1.0;
            }

            // Exhaust Temperature 1
            try {
                // Indices 9, 10 and 11 hold the three numbered exhaust temperatures in order.
                exhaustTemperature1 = Double.parseDouble(dataList[9]);
            } catch (NumberFormatException e) {
                exhaustTemperature1 = -1.0;
            }

            // Exhaust Temperature 2
            try {
                exhaustTemperature2 = Double.parseDouble(dataList[10]);
            } catch (NumberFormatException e) {
                exhaustTemperature2 = -1.0;
            }

            // Exhaust Temperature 3
            try {
                exhaustTemperature3 = Double.parseDouble(dataList[11]);
            } catch (NumberFormatException e) {
                exhaustTemperature3 = -1.0;
            }

            // DEF Fluid Level
            try {
                // Indices 12 and 13 are the DEF fluid level and the DEF tank temperature.
                defFluidLevel = Double.parseDouble(dataList[12]);
            } catch (NumberFormatException e) {
                defFluidLevel = -1.0;
            }

            // DEF Tank Temperature
            try {
                defTankTemperature = Double.parseDouble(dataList[13]);
            } catch (NumberFormatException e) {
                defTankTemperature = -1.0;
            }

            // SCR Inducement Fault
            try {
                tmpState = Integer.parseInt(dataList[14]);
                // 0 is inactive, 1 to 5 are the five inducement levels, 6 is a temporary override
                // and 7 is not available. For example, "3" gives SCRINDUCEMENT_LEVEL3 and "8"
                // gives SCRINDUCEMENT_INVALID.
                switch (tmpState) {
                    case 0:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_INACTIVE;
                        break;
                    case 1:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_LEVEL1;
                        break;
                    case 2:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_LEVEL2;
                        break;
                    case 3:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_LEVEL3;
                        break;
                    case 4:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_LEVEL4;
                        break;
                    case 5:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_LEVEL5;
                        break;
                    case 6:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_TEMPORARY_OVERRIDE;
                        break;
                    case 7:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_NA;
                        break;
                    default:
                        scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_INVALID;
                }
            } catch (Exception e) {
                // Also reached when index 14 is absent, since any Exception is caught.
                scrInducementFaultStatus = EldEmissionsScrInducmentFaultStates.SCRINDUCEMENT_INVALID;
            }
        }
    }
}
