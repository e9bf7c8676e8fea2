/*
 * Defines per-country hours-of-service limits as small spec objects and turns them into RuleId
 * lists and TimeMeter instances. At class load, the static initialisers build the RuleSpecCountry
 * table and copy each entry's id, display name, cycle labels, compliance text and contents into
 * parallel arrays that the static getters return. Constructing a RuleConfig looks up the spec for
 * the InitCfg country and picks a cycle mask, either from the cycle day count or, when the spec
 * asks for it, from a cycle index. It then asks RuleIds.getRules for that country's cached or
 * freshly built rule list, and turns each rule whose cfgMask shares a bit with both the country
 * mask and the cycle mask into a TimeMeter. Static fields such as currentRuleSpecCountry,
 * workHourPerDay, ruleLabel, countryName and the rule list in RuleIds are overwritten by these
 * calls, so their getters report whatever the latest lookup or construction left behind.
 */
package com.jalriren.rules;

import com.jalriren.local.Terms;
import com.jalriren.rules.id.CycleClockRuleId;
import com.jalriren.rules.id.CycleDutyRuleId;
import com.jalriren.rules.id.CycleResetRuleId;
import com.jalriren.rules.id.CycleStartRuleId;
import com.jalriren.rules.id.DayOffDutyRuleId;
import com.jalriren.rules.id.ShiftDrivingRuleId;
import com.jalriren.rules.id.ShiftDutyRuleId;
import com.jalriren.rules.id.ShiftElapsedDriveRuleId;
import com.jalriren.rules.id.ShiftResetRuleId;
import com.jalriren.rules.id.ShiftStartRuleId;
import com.jalriren.rules.id.TripDrivingRuleId;
import com.jalriren.rules.id.TripResetRuleId;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances own only the meter collections and the InitCfg; everything else here is static and
 * shared by every instance.
 */
public class RuleConfig {

    /**
     * Keys of the meter map; several RuleIds share one key, e.g. CYCLE_CLOCK_7DAY,
     * CYCLE_CLOCK_8DAY and CYCLE_CLOCK_14DAY all use CYCLE_CLOCK, and getRuleIdByName matches
     * these constant names ignoring case.
     */
    public enum MeterNames {
        CYCLE_RESET,
        SHIFT_RESET,
        TRIP_RESET,
        CYCLE_CLOCK,
        CYCLE_DUTY,
        CYCLE_START,
        SHIFT_START,
        SHIFT_DUTY,
        SHIFT_DRIVING,
        DAY_OFF_DUTY,
        SHIFT_ELAPSED_DRIVING,
        TRIP_DRIVING;
    }

    // Cycle Specs
    static final String TAG = RuleConfig.class.getName();
    /**
     * CycleSpec arguments are (dayCycle, maxDutyHour, resetHour), so this is a 7-day cycle
     * allowing 70 duty hours with a 34-hour reset; cycleIdx stays -1.
     */
    static CycleSpec Day7_70hWork_34hReset = new CycleSpec(7,70,34);
    static CycleSpec Day7_60hWork_34hReset = new CycleSpec(7,60,34);
    static CycleSpec Day8_70hWork_34hReset = new CycleSpec(8,70,34);
    static CycleSpec Day8_80hWork_34hReset = new CycleSpec(8,80,34);
    static CycleSpec Day7_40hWork_36hReset = new CycleSpec(7,40,36);
    static CycleSpec Day7_50hWork_36hReset = new CycleSpec(7,50,36);
    static CycleSpec Day7_60hWork_36hReset = new CycleSpec(7,60,36);
    static CycleSpec Day7_70hWork_36hReset = new CycleSpec(7,70,36);
    static CycleSpec Day14_120hWork_72hReset = new CycleSpec(14,120,72);

    // Shift Specs
    static ShiftSpec shift_24h_15Work_10Drive_8Reset = new ShiftSpec(24,15,10,8);
    /**
     * ShiftSpec arguments are (dayHour, maxDutyHour, maxDrivingHour, resetHour), so this one is a
     * 24-hour day with 14 duty hours, 11 driving hours and a 10-hour reset.
     */
    static ShiftSpec shift_24h_14Work_11Drive_10Reset = new ShiftSpec(24,14,11,10);
    static ShiftSpec shift_24h_14Work_11Drive_8Reset = new ShiftSpec(24,14,11,8);
    static ShiftSpec shift_24h_14Work_13Drive_10Reset = new ShiftSpec(24,14,13,10);
    static ShiftSpec shift_30h_20Work_15Drive_10Reset = new ShiftSpec(30,20,15,10);
    static ShiftSpec shift_24h_12Work_8Drive_8Reset = new ShiftSpec(24,12,8,8);

    /**
     * The fifth argument is cycleIdx; these three are used only by Brazil, where buildNewRules
     * re-masks each shift rule to the Brazil cycle at the same index, so this 8-hour shift pairs
     * with cycleSpecs[0], the 40-hour 7-day cycle.
     */
    static ShiftSpec shift_24h_8Work_8Drive_8Reset_c0 = new ShiftSpec(24,8,8,8,0);
    static ShiftSpec shift_24h_10Work_10Drive_8Reset_c1 = new ShiftSpec(24,10,10,8,1);
    static ShiftSpec shift_24h_12Work_12Drive_8Reset_c2 = new ShiftSpec(24,12,12,8,2);


    // Trip Specs
    static TripSpec trip_8hDrive_30mRest = new TripSpec(480,30);
    /**
     * TripSpec arguments are (maxDrivingMin, resetMinute), both in minutes: 270 is 4 h 30 min of
     * driving, followed by a 30-minute reset.
     */
    static TripSpec trip_4h30mDrive_30mRest = new TripSpec(270,30);

    // Offduty Spec
    static OffdutySpec offduty_min_10_hour_per_24hourDay = new OffdutySpec(600,24);
    /**
     * OffdutySpec arguments are (minOffDutyMinute, dayHour): 660 minutes, i.e. 11 hours, within a
     * 24-hour day.
     */
    static OffdutySpec offduty_min_11_hour_per_24hourDay = new OffdutySpec(660,24);

    // ShiftElapsedSpec
    static ShiftElapsedSpec shift_no_drive_after_16hr_per_24HrDay = new ShiftElapsedSpec(960,24);


    // Rule Ids
    public static class RuleIds {
        /**
         * The last argument ORs cycle-type bits with country bits into one int, the same two-part
         * shape that init() tests on cfgMask, where a rule needs a bit in common with the country
         * mask and with the cycle mask.
         */
        static RuleId CYCLE_RESET = new RuleId(MeterNames.CYCLE_RESET, RuleEnum.RuleSpecs.RESET_CYCLE_MIN_REST,
                "Cycle Reset", 0, RuleEnum.MeterType.RESETTER, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.USA.bitMask | RuleEnum.Country.USA_ALASKA.bitMask);
        /**
         * The Canada variants split by cycle type: this one carries only DAY_7 and the 14-day one
         * only DAY_14, so one country bit can still select a different spec per cycle length.
         */
        public static RuleId CYCLE_RESET_CANADA_7DAY = new RuleId(MeterNames.CYCLE_RESET,
                RuleEnum.RuleSpecs.RESET_CYCLE_MIN_REST_CANADA_7DAY, "Cycle Reset", 0, RuleEnum.MeterType.RESETTER,
                RuleEnum.MeterScope.CYCLE, RuleEnum.CycleType.DAY_7.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId CYCLE_RESET_CANADA_14DAY = new RuleId(MeterNames.CYCLE_RESET,
                RuleEnum.RuleSpecs.RESET_CYCLE_MIN_REST_CANADA_14DAY, "Cycle reset", 0, RuleEnum.MeterType.RESETTER,
                RuleEnum.MeterScope.CYCLE, RuleEnum.CycleType.DAY_14.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId SHIFT_RESET = new RuleId(MeterNames.SHIFT_RESET, RuleEnum.RuleSpecs.RESET_SHIFT_DUTY_MIN_REST,
                "Shift Reset", 0, RuleEnum.MeterType.RESETTER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.USA.bitMask | RuleEnum.Country.USA_ALASKA.bitMask);
        public static RuleId SHIFT_RESET_CANADA = new RuleId(MeterNames.SHIFT_RESET,
                RuleEnum.RuleSpecs.RESET_SHIFT_DUTY_MIN_REST_CANADA, "Shift Reset", 0, RuleEnum.MeterType.RESETTER,
                RuleEnum.MeterScope.SHIFT, RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId TRIP_RESET = new RuleId(MeterNames.TRIP_RESET, RuleEnum.RuleSpecs.RESET_TRIP_DUTY_MIN_REST,
                "Trip Reset", 0, RuleEnum.MeterType.RESETTER, RuleEnum.MeterScope.TRIP,
                RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.ALL.bitMask);
        // Cycle Clock todo - rule cycle clock canada that uses custom remaining formula: "Remaining Time (Until 120 work hours) = 126 buffer hours – total work hours"
        public static RuleId CYCLE_CLOCK_7DAY = new RuleId(MeterNames.CYCLE_CLOCK,
                RuleEnum.RuleSpecs.BREAK_CYCLE_MAX_HOUR_IN_7DAY, "Cycle clock", 18000000, RuleEnum.MeterType.INFO,
                RuleEnum.MeterScope.CYCLE, RuleEnum.CycleType.DAY_7.bitMask | RuleEnum.Country.CANADA.bitMask
                        | RuleEnum.Country.USA.bitMask | RuleEnum.Country.USA_ALASKA.bitMask);
        public static RuleId CYCLE_CLOCK_8DAY = new RuleId(MeterNames.CYCLE_CLOCK,
                RuleEnum.RuleSpecs.BREAK_CYCLE_MAX_HOUR_IN_8DAY, "Cycle clock", 18000000, RuleEnum.MeterType.INFO,
                RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_8.bitMask | RuleEnum.Country.USA.bitMask | RuleEnum.Country.USA_ALASKA.bitMask);
        public static RuleId CYCLE_CLOCK_14DAY = new RuleId(MeterNames.CYCLE_CLOCK,
                RuleEnum.RuleSpecs.BREAK_CYCLE_MAX_HOUR_IN_14DAY, "Cycle clock", 18000000, RuleEnum.MeterType.INFO,
                RuleEnum.MeterScope.CYCLE, RuleEnum.CycleType.DAY_14.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId CYCLE_START = new RuleId(MeterNames.CYCLE_START, RuleEnum.RuleSpecs.BREAK_START_OF_CYCLE,
                "Cycle start break", 0, RuleEnum.MeterType.INFO, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.USA_ALASKA.bitMask | RuleEnum.Country.USA.bitMask);
        public static RuleId CYCLE_START_CANADA_7DAY = new RuleId(MeterNames.CYCLE_START,
                RuleEnum.RuleSpecs.BREAK_START_OF_CYCLE_CANADA_7DAY, "Cycle start break", 0, RuleEnum.MeterType.INFO,
                RuleEnum.MeterScope.CYCLE, RuleEnum.CycleType.DAY_7.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId CYCLE_START_CANADA_14DAY = new RuleId(MeterNames.CYCLE_START,
                RuleEnum.RuleSpecs.BREAK_START_OF_CYCLE_CANADA_14DAY, "Cycle start break", 0, RuleEnum.MeterType.INFO,
                RuleEnum.MeterScope.CYCLE, RuleEnum.CycleType.DAY_14.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId CYCLE_DUTY_7DAY_USA = new RuleId(MeterNames.CYCLE_DUTY,
                RuleEnum.RuleSpecs.BREAK_CYCLE_DUTY_MAX_HOUR_IN_7DAY, "Cycle duty", 18000000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_7.bitMask | RuleEnum.Country.USA.bitMask);
        public static RuleId CYCLE_DUTY_8DAY = new RuleId(MeterNames.CYCLE_DUTY,
                RuleEnum.RuleSpecs.BREAK_CYCLE_DUTY_MAX_HOUR_IN_8DAY, "Cycle duty", 18000000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_8.bitMask | RuleEnum.Country.USA.bitMask);

        public static RuleId CYCLE_DUTY_7DAY_ALASKA_CANADA = new RuleId(MeterNames.CYCLE_DUTY,
                RuleEnum.RuleSpecs.BREAK_CYCLE_DUTY_MAX_HOUR_IN_7DAY_ALASKA_CANADA, "Cycle duty", 18000000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_7.bitMask | RuleEnum.Country.CANADA.bitMask | RuleEnum.Country.USA_ALASKA.bitMask);
        public static RuleId CYCLE_DUTY_8DAY_ALASKA = new RuleId(MeterNames.CYCLE_DUTY,
                RuleEnum.RuleSpecs.BREAK_CYCLE_DUTY_MAX_HOUR_IN_8DAY_ALASKA, "Cycle duty", 18000000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_8.bitMask | RuleEnum.Country.USA_ALASKA.bitMask);

        public static RuleId CYCLE_DUTY_14DAY = new RuleId(MeterNames.CYCLE_DUTY,
                RuleEnum.RuleSpecs.BREAK_CYCLE_DUTY_MAX_HOUR_IN_14DAY, "Cycle duty", 18000000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.CYCLE,
                RuleEnum.CycleType.DAY_14.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId SHIFT_START = new RuleId(MeterNames.SHIFT_START, RuleEnum.RuleSpecs.BREAK_START_OF_SHIFT,
                "Shift Start", 0, RuleEnum.MeterType.INFO, RuleEnum.MeterScope.SHIFT,
                RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.USA.bitMask);
        public static RuleId SHIFT_START_CANADA = new RuleId(MeterNames.SHIFT_START,
                RuleEnum.RuleSpecs.BREAK_START_OF_SHIFT_CANADA, "Shift Start", 0, RuleEnum.MeterType.INFO,
                RuleEnum.MeterScope.SHIFT, RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.CANADA.bitMask);
        /**
         * This mask covers USA and Canada, while USA_ALASKA gets SHIFT_DUTY_20 instead; both share
         * the SHIFT_DUTY meter name.
         */
        public static RuleId SHIFT_DUTY = new RuleId(MeterNames.SHIFT_DUTY, RuleEnum.RuleSpecs.BREAK_SHIFT_MAX_DUTY,
                "Shift work", 3600000, RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.Country.USA.bitMask | RuleEnum.CycleType.DAY_ALL.bitMask | RuleEnum.Country.CANADA.bitMask);
        public static RuleId SHIFT_DUTY_20 = new RuleId(MeterNames.SHIFT_DUTY, RuleEnum.RuleSpecs.BREAK_SHIFT_MAX_DUTY_20,
                "Shift work", 3600000, RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.Country.USA_ALASKA.bitMask | RuleEnum.CycleType.DAY_ALL.bitMask);
        public static RuleId SHIFT_DRIVING = new RuleId(MeterNames.SHIFT_DRIVING,
                RuleEnum.RuleSpecs.BREAK_SHIFT_MAX_DRIVING, "Shift Driving", 3600000, RuleEnum.MeterType.RULE_BREAKER,
                RuleEnum.MeterScope.SHIFT, RuleEnum.Country.USA.bitMask | RuleEnum.CycleType.DAY_ALL.bitMask);
        public static RuleId SHIFT_DRIVING_CANADA = new RuleId(MeterNames.SHIFT_DRIVING,
                RuleEnum.RuleSpecs.BREAK_SHIFT_MAX_DRIVING_CANADA, "Shift Driving", 3600000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.Country.CANADA.bitMask | RuleEnum.CycleType.DAY_ALL.bitMask);

        public static RuleId SHIFT_DRIVING_ALASKA = new RuleId(MeterNames.SHIFT_DRIVING,
                RuleEnum.RuleSpecs.BREAK_SHIFT_MAX_DRIVING_15_IN_20, "Shift Driving", 3600000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.Country.USA_ALASKA.bitMask | RuleEnum.CycleType.DAY_ALL.bitMask);

        /**
         * Same arguments that buildNewRules passes for Canada: 30, the 600-minute minimum from
         * Canada's OffdutySpec, and a 24-hour day.
         */
        public static RuleId DAY_OFF_DUTY_CANADA = new DayOffDutyRuleId(RuleEnum.Country.CANADA.bitMask, 30, 600, 24);
        public static RuleId TRIP_DRIVING = new RuleId(MeterNames.TRIP_DRIVING,
                RuleEnum.RuleSpecs.BREAK_MAX_CONSECUTIVE_ON_DUTY_DRIVING, "Trip driving", 3600000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.TRIP,
                RuleEnum.Country.ALL.bitMask | RuleEnum.CycleType.DAY_ALL.bitMask);
        /**
         * 16 * 60 = 960 minutes, the same values as shift_no_drive_after_16hr_per_24HrDay, the
         * ShiftElapsedSpec given to Canada.
         */
        public static RuleId SHIFT_ELAPSED_DRIVING = new ShiftElapsedDriveRuleId(RuleEnum.Country.CANADA.bitMask, 16 * 60, 24);

        /**
         * Points at the list most recently fetched or built by getRules or buildNewRules;
         * getRuleIdByName searches only this list, so it reflects the last country requested, not
         * any particular RuleConfig.
         */
        static ArrayList<RuleId> values = null;
        /**
         * Per-country cache of built lists; once a country is present buildNewRules is not run for
         * it again, so every RuleConfig for that country shares the same RuleId objects.
         */
        static HashMap<RuleEnum.Country,ArrayList<RuleId>> countryArrayListHashArray = new HashMap<RuleEnum.Country,ArrayList<RuleId>>();

        /**
         * On a cache miss buildNewRules fills values and that list is stored under the country; on
         * a hit the cached list is reused unchanged. Either way values is repointed to the
         * returned list and each rule is logged before returning.
         */
        public static ArrayList<RuleId> getRules(RuleEnum.Country country){
            values = countryArrayListHashArray.get(country);
            if (values == null) {
                buildNewRules(country);
                countryArrayListHashArray.put(country, values);
            } else {
                RuleUtil.t(TAG, "Found rules for " + country);
            }
            for(RuleId r: values) {
                RuleUtil.d("DebugMe","get key:"+r.specId.getSpecKey()+" desc:"+r.specId.desc);
            }
            return values;
        }

        /**
         * Compares each rule's MeterNames constant name ignoring case, so "shift_duty" finds the
         * first rule with SHIFT_DUTY; returns null when no list has been fetched yet or nothing
         * matches.
         */
        public static RuleId getRuleIdByName(String rule_name) {
            RuleId ret_ruleid = null;
            if (values != null) {
                for(RuleId r: values) {
                    if (r.meterName.toString().equalsIgnoreCase(rule_name)) {
                        ret_ruleid = r;
                        break;
                    }
                }
            }
            return ret_ruleid;
        }
    /**
     * Only specs carrying RULE_OPT_SET_CYCLE_MASK_BY_IDX (Brazil in the table below) get the
     * rule's cycle bits rewritten from the index; for any other spec the RuleId keeps whatever
     * mask its constructor set.
     */
    static void updateRuleCycleBitMask(RuleId ruleId, RuleSpecCountry ruleSpecCountry, int... cycleIdx) {
            if ((ruleSpecCountry.optionMask & RuleSpecCountry.RULE_SPEC_COUNTRY_OPT.RULE_OPT_SET_CYCLE_MASK_BY_IDX.getBitMask()) != 0) {
                ruleId.reupdateCycleDayBitMask(cycleIdx);
            }
        }

     /**
      * Builds into a fresh values list without touching the cache, which getRules handles. The
      * spec lookup also sets currentRuleSpecCountry, and its result is dereferenced directly, so
      * the country's name must match one of the ruleSpecCountries entries.
      */
     public static void buildNewRules(RuleEnum.Country country) {
            values = null;
            values = new ArrayList<RuleId>();

            RuleSpecCountry ruleSpecCountry = getRuleSpecByCountry(country);
            RuleUtil.t(TAG, " Build new Rules by Rule spec for country" + ruleSpecCountry.country);
            TripSpec tripSpec = ruleSpecCountry.tripSpec;
            ShiftSpec[] shiftSpecs = ruleSpecCountry.shiftSpecs;
            CycleSpec[] cycleSpecs = ruleSpecCountry.cycleSpecs;
            RuleId ruleId = null;

            // RuleSpec.RESET_CYCLE_MIN_REST
            int cycleIdx = 0;
            // Each CycleSpec yields four rules (reset, clock, start, duty), each re-masked by the
            // spec's position when index masking is on; USA with two cycle specs gets 8 cycle
            // rules, Brazil with three gets 12.
            for(CycleSpec cycleSpec : cycleSpecs) {
                ruleId = new CycleResetRuleId(country.bitMask, cycleSpec.resetHour, cycleSpec.dayCycle);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, cycleIdx);
                values.add(ruleId);
                // <BREAK_CYCLE_MAX_HOUR>
                ruleId= new CycleClockRuleId(country.bitMask, cycleSpec.dayCycle);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, cycleIdx);
                values.add(ruleId);

                ruleId = new CycleStartRuleId(country.bitMask, cycleSpec.resetHour, cycleSpec.dayCycle);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, cycleIdx);
                values.add(ruleId);

                ruleId = new CycleDutyRuleId(country.bitMask, cycleSpec.maxDutyHour, cycleSpec.dayCycle);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, cycleIdx);
                values.add(ruleId);
                cycleIdx++;
            }
            // The trip reset rule is added once, right after the first shift reset, so a country
            // with no shift specs gets no trip reset, while trip driving below is added
            // regardless.
            boolean add_trip_reset = true;
            // Shift Resets
            for(ShiftSpec r : shiftSpecs) {
                // Each ShiftSpec yields reset, start, duty and driving rules re-masked by the
                // spec's own cycleIdx; for specs built without one that index is -1, which is only
                // passed on when the country sets the index option.
                ruleId = new ShiftResetRuleId(country.bitMask, r.resetHour, r.dayHour, null);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, r.cycleIdx);
                values.add(ruleId);

                // Trip Resets. // usually 30 minute off duty
                if (add_trip_reset) {
                    ruleId = new TripResetRuleId(country.bitMask, tripSpec.resetMinute);
                    values.add(ruleId);
                    add_trip_reset = false;
                }

                // Shift Start
                ruleId = new ShiftStartRuleId(country.bitMask, r.resetHour, r.dayHour);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, r.cycleIdx);
                values.add(ruleId);

                // Shift Work
                ruleId = new ShiftDutyRuleId(country.bitMask, r.maxDutyHour, r.dayHour);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, r.cycleIdx);
                values.add(ruleId);

                // Shift Driving
                ruleId = new ShiftDrivingRuleId(country.bitMask, r.maxDrivingHour, r.maxDutyHour);
                updateRuleCycleBitMask(ruleId, ruleSpecCountry, r.cycleIdx);
                values.add(ruleId);
            }

            // Trip rules get no cycle re-masking. Totals: USA has 8 cycle rules, 8 shift rules,
            // one trip reset and this one, 18 in all; Canada reaches 16 with its day off-duty and
            // elapsed rules; Brazil reaches 27.
            values.add(new TripDrivingRuleId(country.bitMask,tripSpec.resetMinute,tripSpec.maxDrivingMin));
            // Only countries built with an OffdutySpec, here Canada and Brazil, get a day off-duty rule.
            if (ruleSpecCountry.offdutySpec != null) {
                values.add(new DayOffDutyRuleId(country.bitMask,30, ruleSpecCountry.offdutySpec.minOffDutyMinute,ruleSpecCountry.offdutySpec.dayHour));
            }

            // Only Canada sets a shiftElapsedSpec.
            if (ruleSpecCountry.shiftElapsedSpec != null) {
                values.add(new ShiftElapsedDriveRuleId(country.bitMask, ruleSpecCountry.shiftElapsedSpec.maxElapsedMinute, ruleSpecCountry.shiftElapsedSpec.dayHour));
            }
        }
    }

    /**
     * One cycle's limits: its length in days, the duty hours allowed within it, and the reset
     * hours handed to the cycle reset and start rules.
     */
    public static class CycleSpec {
        final static String CYCLE_LABEL_SEP = "-";
        int dayCycle;
        int maxDutyHour;
        int resetHour;
        /**
         * -1 whenever the three-argument constructor is used, which is how every spec in this file
         * is built.
         */
        int cycleIdx = -1;

        /**
         * Filled from the constructor's optional trailing strings; no spec here passes any, so it
         * stays empty.
         */
        ArrayList<String> regNumList = new ArrayList<String>();

        // A total of 5 work-days is needed for a 40 hour 7 cycle day. So, work-hour/day is 8.
        // and 5 work-days  need to be available for 50 maxduty/hr 7 cycle days. So, work-hour/day is 10.
        // and 5 work-days for 60 maxduty/hr 7 cycle days. So, work-hr/day is 12.

        CycleSpec(int cycleIdx, int dayCycle, int maxDutyHour, int resetCycleConsecutiveHour, String... reg_num) {
            this.cycleIdx = cycleIdx;
            initData(dayCycle, maxDutyHour, resetCycleConsecutiveHour, reg_num);
        }

        CycleSpec(int dayCycle, int maxDutyHour, int resetCycleConsecutiveHour, String... reg_num) {
            this.cycleIdx = -1;
            initData(dayCycle, maxDutyHour, resetCycleConsecutiveHour,reg_num);
        }

        /**
         * Copies every trailing string into regNumList in the order given.
         */
        private void initData(int dayCycle, int maxDutyHour, int resetCycleConsecutiveHour, String... reg_num)
        {
            this.dayCycle = dayCycle;
            this.maxDutyHour = maxDutyHour;
             resetHour = resetCycleConsecutiveHour;
            for(int i = 0;  i < reg_num.length; i++) {
                regNumList.add(reg_num[i]);
            }
        }

        /**
         * Spreads the cycle's duty hours over five working days with integer division: 70 gives 14
         * and 120 gives 24, while a total not divisible by 5 is truncated, e.g. 72 would give 14.
         * getCycleIdx compares this value when the work-hour option is set.
         */
        int getWorkHourPerDay() {
            return this.maxDutyHour/5;
        }

        /**
         * Fills a localized format with two string arguments: the day count and either the per-day
         * hours ("7" and "10" for the 50-hour 7-day spec) or the total duty hours ("7" and "50").
         */
        String getCycleLabel(boolean show_hour_per_day) {
            String str;
            if (show_hour_per_day) {
                str = new String(Terms.stringFormatIntList(Terms.TERMS.SF_DAY_CYCLE_WORK_HOUR_PER_DAY.getStr(), ""+this.dayCycle, ""+this.getWorkHourPerDay()));
            } else {
                str = new String(Terms.stringFormatIntList(Terms.TERMS.SF_DAY_CYCLE_DUTY_HOURS.getStr(), ""+this.dayCycle, ""+this.maxDutyHour));
            }
            return str;
        }

        public int getCycleHours() {
            return maxDutyHour;
        }

        public int getCycleDay() {
            return dayCycle;
        }

        public int getResetHour() {
            return resetHour;
        }
        /**
         * Parses the text before the first "-" as the day count, e.g. "14-..." gives 14; a label
         * with no "-" is parsed whole, and a non-numeric first part makes Integer.parseInt throw
         * NumberFormatException.
         */
        static int getCycleDayByLabel(String label) {
            String dayStr = label.split("-")[0];
            int days = Integer.parseInt(dayStr);
            return days;
        }
     }

    public static class ShiftSpec {
        int dayHour;
        int maxDutyHour;
        int maxDrivingHour;
        int resetHour;
        /**
         * -1 from the four-argument constructor; the five-argument form sets an index into the
         * country's cycleSpecs that buildNewRules uses to re-mask the shift rules.
         */
        int cycleIdx;

        ShiftSpec(int dayHour, int maxDutyHour, int maxDrivingHour, int resetHour) {
            this.dayHour = dayHour;
            this.maxDutyHour = maxDutyHour;
            this.maxDrivingHour = maxDrivingHour;
            this.resetHour = resetHour;
            this.cycleIdx = -1;
        }
        ShiftSpec(int dayHour, int maxDutyHour, int maxDrivingHour, int resetHour, int cycleIdx) {
            this(dayHour, maxDutyHour, maxDrivingHour, resetHour);
            this.cycleIdx = cycleIdx;
        }
        public int getMaxDutyHour() {
            return maxDutyHour;
        }

        public int getMaxDrivingHour() {
            return maxDrivingHour;
        }
    }

    static class TripSpec {
        int maxDrivingMin;
        int resetMinute;
        TripSpec(int maxDrivingMin, int resetMinute) {
            this.maxDrivingMin = maxDrivingMin;
            this.resetMinute = resetMinute;
        }
    }

    static class OffdutySpec {
        int minOffDutyMinute;
        int dayHour;
        OffdutySpec(int minOffDutyMinute, int dayHour) {
            this.minOffDutyMinute = minOffDutyMinute;
            this.dayHour = dayHour;
        }
    }

    static class ShiftElapsedSpec {
        int maxElapsedMinute;
        int dayHour;
        /**
         * The parameter value is stored as maxElapsedMinute; Canada's spec passes 960 with a
         * 24-hour day, and buildNewRules hands both values to ShiftElapsedDriveRuleId.
         */
        ShiftElapsedSpec(int maxDrivingMinutePerDay, int dayHour) {
            this.maxElapsedMinute = maxDrivingMinutePerDay;
            this.dayHour = dayHour;
        }
    }

    /**
     * One row of the country table: an id matched against RuleEnum.Country names, a display name,
     * compliance text, content, the specs, and an option bitmask that switches on index-based
     * cycle handling.
     */
    public static class RuleSpecCountry {
        String country;
        String location;
        String compliant;
        String content;
        CycleSpec[] cycleSpecs;
        OffdutySpec offdutySpec;
        ShiftElapsedSpec shiftElapsedSpec;
        ShiftSpec[] shiftSpecs;
        TripSpec tripSpec;
        /**
         * Zero unless the optionMask constructor is used, which only the Brazil entry does; that
         * overload and the ShiftElapsedSpec overload both start from the eight-argument one, so no
         * entry sets both.
         */
        long optionMask;

         /**
          * Returns the position of the first CycleSpec with the requested day count; when
          * RULE_OPT_CYCLE_KEY_WORK_HOUR_PER_DAY is set the per-day hours must match too. For
          * Brazil, (7, 10) skips index 0 (40/5 = 8) and stops at 1 (50/5 = 10); for USA, (8, any
          * value) gives 1. Running off the end, including on an empty array, yields -1.
          */
         int getCycleIdx(int cycle_days, int workHourPerDay) {
             // Based on cycle day get first matching CycleSpec. User shall choose based on work hour and find its index.
             int idx = 0;
            for(CycleSpec cycleSpec : this.cycleSpecs) {
                if (cycleSpec.dayCycle == cycle_days) {
                    if ((hasOpt(RULE_SPEC_COUNTRY_OPT.RULE_OPT_CYCLE_KEY_WORK_HOUR_PER_DAY)  && cycleSpec.getWorkHourPerDay() != workHourPerDay) == false) {
                        break;
                    }
                }
                idx++;
            }
            if (idx >= this.cycleSpecs.length) {
                idx = -1;
            }
            return idx;
        }

        RuleSpecCountry(String country, String location, String compliant, String content, CycleSpec[] cycleSpecs, ShiftSpec[] shiftSpecs, TripSpec tripSpec) {
            this.country = country;
            this.location = location;
            this.compliant = compliant;
            this.content = content;
            this.cycleSpecs = cycleSpecs;
            this.shiftSpecs = shiftSpecs;
            this.tripSpec = tripSpec;
        }
        RuleSpecCountry(String country, String location, String compliant, String content, CycleSpec[] cycleSpecs, ShiftSpec[] shiftSpecs, TripSpec tripSpec, OffdutySpec offdutySpec) {
            this(country,location,compliant,content,cycleSpecs,shiftSpecs,tripSpec);
            this.offdutySpec = offdutySpec;
        }
        RuleSpecCountry(String country, String location, String compliant, String content, CycleSpec[] cycleSpecs, ShiftSpec[] shiftSpecs, TripSpec tripSpec, OffdutySpec offdutySpec, long optionMask) {
            this(country,location,compliant,content,cycleSpecs,shiftSpecs,tripSpec,offdutySpec);
            this.optionMask = optionMask;
        }
        RuleSpecCountry(String country, String location, String compliant, String content, CycleSpec[] cycleSpecs, ShiftSpec[] shiftSpecs, TripSpec tripSpec, OffdutySpec offdutySpec, ShiftElapsedSpec shiftElapsedSpec) {
            this(country,location,compliant,content,cycleSpecs,shiftSpecs,tripSpec,offdutySpec);
            this.shiftElapsedSpec = shiftElapsedSpec;
        }
        /**
         * Same result as the static getCycleDayArray(RuleSpecCountry): the day counts in spec
         * order, e.g. {7, 14} for Canada.
         */
        int[] getCycleDayArray() {
            int[] cycle_array = new int[cycleSpecs.length];
            int index =0;
            for (CycleSpec cycleSpec : cycleSpecs) {
                cycle_array[index] = cycleSpec.dayCycle;
                index++;
            }
            return cycle_array;
        }
        public boolean isSetCycleMaskByIdx() {
            return this.hasOpt(RULE_SPEC_COUNTRY_OPT.RULE_OPT_SET_CYCLE_MASK_BY_IDX);
        }

        public boolean hasOpt(RULE_SPEC_COUNTRY_OPT rule_opt) {
            return(this.optionMask & rule_opt.getBitMask()) != 0;
        }

        enum RULE_SPEC_COUNTRY_OPT {
            RULE_OPT_SET_CYCLE_MASK_BY_IDX,
            RULE_OPT_CYCLE_KEY_WORK_HOUR_PER_DAY,
            RULE_OPT_DISPLAY_WORK_PER_DAY_IN_CYCLE
            ;

            /**
             * Shifts an int and then widens it to long, giving 1, 2 and 4 for the three constants;
             * only ordinals below 31 give a distinct positive bit.
             */
            public long getBitMask() {
                return 1 << ordinal();
            }
        }

        /**
         * ORs the listed options together; with no arguments the result is 0, and Brazil's three
         * options give 7.
         */
        public static long buildOptionMask(RULE_SPEC_COUNTRY_OPT... rule_spec_country_opts) {
            long mask = 0;
            for(RULE_SPEC_COUNTRY_OPT rule_opt : rule_spec_country_opts) {
                mask |= rule_opt.getBitMask();
            }
            return mask;
        }

        public String getContents() {
            return this.content;
        }
    }

    /**
     * Appends a newline after every entry, the last one included; an empty array gives an empty
     * string.
     */
    private static String getRuleContents(String [] content_list)
    {
        String ret = "";
        for(String str : content_list) {
            ret += str;
            ret += "\n";
        }
        return ret;
    }

    static final String usa_fmsca = "http://www.fmcsa.dot.gov/regulations/title49/part/395>FMCSA 395 - Hours of Service for Drivers";
static final   String ca_bc_cvse = "http://www.th.gov.bc.ca/cvse/>Canada BC Rules";
static final   String  brazil_mt = "http://www.tranportes.gov.br/>Brazil Ministry of Transport Rules";

    // todo - Move these contents to strings.xml
    static final  String[] us_contents = {
            "<b>11-Hour Driving Limit:</b>May drive a maximum of 11 hours after 10 consecutive hours"
                    + " off duty.<br>",
            "<br><b>14-Hour Limit:</b>May not drive beyond the 14th consecutive hour after coming"
                    + " on duty, following 10 consecutive hours off duty. Off-duty time does not extend"
                    + " the 14-hour period.<br>",
            "<br><b>Rest Breaks:</b>",
            "May drive only if 8 hours or less have passed since end"
                    + " of driver\u2019s last off-duty or sleeper berth period of at least 30 minutes."
                    + " Does not apply to drivers using either of the short-haul exceptions in "
                    + "395.1(e). [49 CFR 397.5 mandatory \u201cin attendance\u201d time may be included in "
                    + "break if no other duties performed]<br>",
            "<br><b>60/70-Hour Limit:</b>May not drive after 60/70 hours on duty in 7/8"
                    + " consecutive days. A driver may restart a 7/8 consecutive day period after "
                    + "taking 34 or more consecutive hours off duty.<br>",

            "<br><b>Sleeper Berth Provision:</b>Drivers using the sleeper berth provision"
                    + " must take at least 8 consecutive hours in the sleeper berth, plus a separate"
                    + " 2 consecutive hours either in the sleeper berth, off duty, or any combination"
                    + " of the two."
    };

    /**
     * HTML fragments that getRuleContents joins into the passenger entry's content string.
     */
    static final  String[] us_contents_passenger = { "<h1>PASSENGER-CARRYING DRIVERS</h1>"
        + "<h3>10-Hour Driving Limit:</h3>May drive a maximum of 10 hours after 8 consecutive hours off duty.<br>",
        "<h3>15-Hour Limit</h3>"
                 + "May not drive after having been on duty for 15 hours, following 8 consecutive hours off duty.' "
                 + "Off-duty time is not included the 15-hour period.<br>",
        "<h3>60/70-Hour Limit:</h3>"
                 + "May not drive after 60/70 hours on duty in 7/8 consecutive days. "
                 + "A driver may restart a 7/8 consecutive day period after taking 34"
                 + " or more consecutive hours off duty.<br>",

        "<h3>Sleeper Berth Provision</h3>"
                 + "Drivers using the sleeper berth must take at least 8 consecutive hours in the "
                 + "sleeper berth, and may split the sleeper berth time into two periods provided "
                 + "neighther is less than 2 hours."
    };

    static final String[] ca_contents = {
    };

    static final String[] br_contents = {
    };

    // todo Move it to strings.xml
     static RuleSpecCountry ruleSpecCountries[] = {
         new RuleSpecCountry(
                    "USA",
                    Terms.TERMS.COUNTRY_NAME_USA.getStr(),
                    usa_fmsca,
                    getRuleContents(us_contents),
                    new CycleSpec[] {Day7_60hWork_34hReset,Day8_70hWork_34hReset},
                    new ShiftSpec[] {shift_24h_14Work_11Drive_10Reset, shift_24h_14Work_11Drive_8Reset},

                 trip_8hDrive_30mRest
            ),

            new RuleSpecCountry(
                    "CANADA",
                    Terms.TERMS.COUNTRY_NAME_CANADA.getStr(),
                    ca_bc_cvse,
                    "",
                    new CycleSpec[] {Day7_70hWork_36hReset,Day14_120hWork_72hReset},
                    new ShiftSpec[] {shift_24h_14Work_13Drive_10Reset},

                 trip_8hDrive_30mRest,
                    offduty_min_10_hour_per_24hourDay,
                    shift_no_drive_after_16hr_per_24HrDay
            ),

            new RuleSpecCountry(
                    "BRAZIL",
                    Terms.TERMS.COUNTRY_NAME_BRAZIL.getStr(),
                    brazil_mt,
                    "",
                    new CycleSpec[] {Day7_40hWork_36hReset,Day7_50hWork_36hReset,Day7_60hWork_36hReset},
                    new ShiftSpec[] {shift_24h_8Work_8Drive_8Reset_c0,shift_24h_10Work_10Drive_8Reset_c1,shift_24h_12Work_12Drive_8Reset_c2},

                    trip_4h30mDrive_30mRest,
                    offduty_min_11_hour_per_24hourDay,
                    RuleSpecCountry.buildOptionMask(
                            RuleSpecCountry.RULE_SPEC_COUNTRY_OPT.RULE_OPT_SET_CYCLE_MASK_BY_IDX,
                            RuleSpecCountry.RULE_SPEC_COUNTRY_OPT.RULE_OPT_CYCLE_KEY_WORK_HOUR_PER_DAY,
                           RuleSpecCountry.RULE_SPEC_COUNTRY_OPT.RULE_OPT_DISPLAY_WORK_PER_DAY_IN_CYCLE

                    )
                  ),

            new RuleSpecCountry(
                    "USA(PASSENGER)",
                    "USA(PASSENGER)",
                    usa_fmsca,
                    getRuleContents(us_contents_passenger),
                    new CycleSpec[] {Day7_60hWork_34hReset,Day8_70hWork_34hReset},
                    new ShiftSpec[] {shift_24h_15Work_10Drive_8Reset},
                    trip_8hDrive_30mRest
                    )
    };
    /**
     * Parallel arrays filled by the static block, index i describing ruleSpecCountries[i];
     * getCountryIdx returns positions in them.
     */
    private static String[] countryIdNames;
    private static String[] countryDisplayNames;
    private static String[][] countryCycles;
    private static String[] countryCompliants;
    private static String[] countryContents;

    /**
     * Maps a country id, ignoring case, to a Terms string; USA(PASSENGER) is returned as is, and
     * any unlisted id gives the unknown-country term.
     */
    private String getCountryLocalName(String cntry_name) {
        String str = null;

        switch(cntry_name.toUpperCase()) {
            default: {
                str = Terms.TERMS.COUNTRY_NAME_UNKNOWN.getStr();
                break;
            }
            case "ALASKA": str = Terms.TERMS.COUNTRY_NAME_USA_ALASKA.getStr(); break;
            case "USA": str = Terms.TERMS.COUNTRY_NAME_USA.getStr(); break;
            case "BRAZIL": str = Terms.TERMS.COUNTRY_NAME_BRAZIL.getStr(); break;
            case "CHINA": str = Terms.TERMS.COUNTRY_NAME_CHINA.getStr(); break;
              case "CANADA": str = Terms.TERMS.COUNTRY_NAME_CANADA.getStr(); break;
              case "USA(PASSENGER)": str = "USA(PASSENGER)"; break;
        }
        return str;
    }

    /**
     * Besides returning the label, this writes the static workHourPerDay when the spec displays
     * work per day, so building labels changes what getWorkHourPerDay reports.
     */
    static String getRuleLabelByCycleSpec(RuleSpecCountry ruleSpecCountry, CycleSpec cycleSpec) {
        boolean display_hour_per_day = false;
        if (ruleSpecCountry.hasOpt(RuleSpecCountry.RULE_SPEC_COUNTRY_OPT.RULE_OPT_DISPLAY_WORK_PER_DAY_IN_CYCLE)) {
            workHourPerDay = cycleSpec.getWorkHourPerDay();
            display_hour_per_day = true;
        }
        String str = cycleSpec.getCycleLabel(display_hour_per_day);
        return str;
     }

    /**
     * The last per-day hours written by getRuleLabelByCycleSpec; -1 means none since the static
     * block ran. While that block processes Brazil the value becomes 12 (60/5) until the reset at
     * its end.
     */
    static int workHourPerDay = -1;
    public static int getWorkHourPerDay() {
        return workHourPerDay;
    }

    /**
     * Set by updateRuleLabel during each RuleConfig construction, so it describes the most
     * recently constructed instance.
     */
    private static String ruleLabel;
    public static String getRuleLabel() {
        return ruleLabel;
    }

    private static String countryName;
    public static String getCountryName() {
        return countryName;
    }
    /**
     * Rewrites the static countryName from "Alaska" (any case) to "USA"; other names pass through
     * unchanged.
     */
    private void getAlaskCountryName() {
        if (countryName.equalsIgnoreCase("Alaska")) {
            countryName = "USA";
        }

    }

    /**
     * Builds the label from the localized country name, a space, initCfg.cycleDay and the
     * day-cycle term, so initCfg must already be set; a USA 8-day config gets the USA term, " 8"
     * and that suffix.
     */
    private void updateRuleLabel(RuleSpecCountry ruleSpecCountry) {
        countryName = ruleSpecCountry.country;
        getAlaskCountryName();
        ruleLabel = getCountryLocalName(ruleSpecCountry.country) + " " + initCfg.cycleDay + Terms.TERMS.DAY_CYCLES.getStr();
    }
    /**
     * With the display option, the label comes from the CycleSpec at cycleIdx and also sets
     * workHourPerDay, so cycleIdx must be inside cycleSpecs; otherwise it is built like the
     * one-argument form but from the raw country id instead of the localized name.
     */
    private void updateRuleLabel(RuleSpecCountry ruleSpecCountry, int cycleIdx) {
        countryName = ruleSpecCountry.country;
        getAlaskCountryName();
        if (ruleSpecCountry.hasOpt(RuleSpecCountry.RULE_SPEC_COUNTRY_OPT.RULE_OPT_DISPLAY_WORK_PER_DAY_IN_CYCLE)) {
            CycleSpec cycleSpec = ruleSpecCountry.cycleSpecs[cycleIdx];
            ruleLabel = getRuleLabelByCycleSpec(ruleSpecCountry, cycleSpec);
        } else {
            ruleLabel = ruleSpecCountry.country + " " + initCfg.cycleDay + Terms.TERMS.DAY_CYCLES.getStr();
        }
    }

    static public String[] getCountryIdNames() {
        return countryIdNames;
    }
    static public String[] getCountryDisplayNames() {
        return countryDisplayNames;
    }
    static public String[][] getCountryCycles() {
        return countryCycles;
    }
    static public String[] getCountryCompliants() {
        return countryCompliants;
    }

    static public String getCountryContentByIdx(int country_id) {
        return countryContents[country_id];
    }
    /**
     * Case-insensitive linear search, e.g. "canada" gives 1. When nothing matches the loop runs
     * out and returns countryIdNames.length (4 here), which lies outside every parallel array, so
     * indexing with it throws ArrayIndexOutOfBoundsException.
     */
    static public int getCountryIdx(String location) {
        int idx = 0;
        for(String cntry: countryIdNames) {
            if (cntry.equalsIgnoreCase(location)) {
                break;
            }
            idx++;
        }
        return idx;
    }
    /**
     * Delegates to the spec last set by getRuleSpecByCountry; with no spec yet, or with no match
     * (-1), it returns 0, so 0 also stands for not found.
     */
    static public int getCycleIdx(int cycle_days, int work_hour_per_day) {
        int idx = 0;
        if (currentRuleSpecCountry != null) {
           idx = currentRuleSpecCountry.getCycleIdx(cycle_days,work_hour_per_day);
        }
        if (idx < 0) {
            idx = 0;
        }
        return idx;
    }
    static int[] getCycleDayArray(RuleSpecCountry ruleSpecCountry) {
        int[] cycle_array = new int[ruleSpecCountry.cycleSpecs.length];
        int index =0;
        for (CycleSpec cycleSpec : ruleSpecCountry.cycleSpecs) {
            cycle_array[index] = cycleSpec.dayCycle;
            index++;
        }
        return cycle_array;
    }
    /**
     * Builds one display label per cycle through getRuleLabelByCycleSpec, so for a spec with the
     * display option it also overwrites workHourPerDay.
     */
    static String[] getCycleDayStrArray(RuleSpecCountry ruleSpecCountry) {
        String[] cycle_str = new String[ruleSpecCountry.cycleSpecs.length];
        int i = 0;
        for (CycleSpec cycleSpec : ruleSpecCountry.cycleSpecs) {
            cycle_str[i] = getRuleLabelByCycleSpec(ruleSpecCountry, cycleSpec);
            i++;
        }
        return cycle_str;
    }

    /**
     * Indexes the country table directly, e.g. (2, 1) is Brazil's 50-hour cycle and returns 10;
     * out-of-range indexes throw.
     */
    public static int getWorkHOurPerDayByIdx(int country_idx, int cycle_idx) {
        return ruleSpecCountries[country_idx].cycleSpecs[cycle_idx].getWorkHourPerDay();
    }

    /**
     * Both the country index and the cycle index come from the country named by loc. A missing
     * cycle match gives index 0.
     */
    public static CycleSpec getCycleSpecByLocationCycleDays(String loc, int cycle_days, int workHourPerDay) {
        int country_idx = getCountryIdx(loc);
        // For example ("USA", 14, 0): no 14-day USA spec gives -1, Math.max turns it into 0, and
        // the 7-day 60-hour spec is returned. Unlike the static getCycleIdx, this uses the located
        // country's spec, not currentRuleSpecCountry.
        int cycle_idx = Math.max(0, ruleSpecCountries[country_idx].getCycleIdx(cycle_days, workHourPerDay));
        return ruleSpecCountries[country_idx].cycleSpecs[cycle_idx];
    }

    public static ShiftSpec getShiftSpecByLocationCycleDayts(String loc, int cycle_days, int workHourPerDay) {
        int country_idx = getCountryIdx(loc);
        // Returns the country's first ShiftSpec; cycle_days and workHourPerDay do not affect the
        // result, so for Brazil it is always the 8-hour c0 spec.
        return ruleSpecCountries[country_idx].shiftSpecs[0];
    }

    static {
        // Static initialisers run in text order, so ruleSpecCountries is already built here; each
        // row is copied into the parallel arrays and its cycle labels are computed once.
        int totalCntry = ruleSpecCountries.length;
        countryIdNames = new String[totalCntry];
        countryDisplayNames = new String[totalCntry];
        countryCycles = new String[totalCntry][];
        countryCompliants = new String[totalCntry];
        countryContents = new String[totalCntry];
        int idx =0;
        for(RuleSpecCountry ruleSpecCountry: ruleSpecCountries) {
            countryIdNames[idx] = ruleSpecCountry.country;
            countryDisplayNames[idx] = ruleSpecCountry.location;
            countryCycles[idx] = getCycleDayStrArray(ruleSpecCountry);
            countryCompliants[idx] = ruleSpecCountry.compliant;
            countryContents[idx] = ruleSpecCountry.getContents();
            idx++;
        }
        // building the cycle labels above may have set it
        workHourPerDay = -1;
    }

    /**
     * Written by every getRuleSpecByCountry call, including the one inside buildNewRules, and read
     * by the static getCycleIdx.
     */
    static RuleSpecCountry currentRuleSpecCountry = null;
    /**
     * Compares each row's id with country.name ignoring case and returns the first match, or null
     * when none matches; either result replaces currentRuleSpecCountry.
     */
    static RuleSpecCountry getRuleSpecByCountry(RuleEnum.Country country) {
        RuleSpecCountry ruleSpecCountry = null;
        for(RuleSpecCountry ruleSpec : ruleSpecCountries) {
            if (ruleSpec.country.equalsIgnoreCase(country.name)) {
                ruleSpecCountry = ruleSpec;
                break;
            }
        }
        currentRuleSpecCountry = ruleSpecCountry;
        return currentRuleSpecCountry;
    }

    private ArrayList<TimeMeter> meterArray;
    private HashMap<MeterNames, TimeMeter> meterList;
    private RuleChecker.InitCfg initCfg = null;
    /**
     * All meters are built during construction; init may write a resolved cycleIdx back into the
     * InitCfg passed in, so the caller sees that change.
     */
    RuleConfig(RuleChecker.InitCfg initCfg) {
        this.initCfg = initCfg;
        init();

    }

    /**
     * Maps a cycle position 0-2 to its DAY_IDX bit; any other index gives 0, and a zero cycle mask
     * lets no rule pass the cycle test in init, leaving no meters.
     */
    static int getCycleBitMaskByIdx(int cycle_idx) {
        int cycle_mask = 0;
        switch (cycle_idx) {
            case 0: cycle_mask = RuleEnum.CycleType.DAY_IDX0.bitMask; break;
            case 1: cycle_mask = RuleEnum.CycleType.DAY_IDX1.bitMask; break;
            case 2: cycle_mask = RuleEnum.CycleType.DAY_IDX2.bitMask; break;
        }
        return cycle_mask;
    }

    /**
     * Maps a cycle length of 7, 8 or 14 days to its bit; any other length gives 0, which in init
     * matches no rule unless the index branch replaces it.
     */
    static int getCycleBitMask(int cycle_day) {
        int cycle_mask = 0;
        switch(cycle_day) {
            case 7: cycle_mask = RuleEnum.CycleType.DAY_7.bitMask; break;
            case 8: cycle_mask = RuleEnum.CycleType.DAY_8.bitMask; break;
            case 14: cycle_mask = RuleEnum.CycleType.DAY_14.bitMask; break;
        }
        return cycle_mask;
    }

    private void init() {
        TimeMeter.TMConfig cfg = new TimeMeter.TMConfig();
        meterList = new HashMap<MeterNames, TimeMeter>();
        meterArray = new ArrayList<TimeMeter>();
        // todo - take country/territory as input, so it will decide and init based on give RuleSpec object

        int country_mask = initCfg.country.bitMask;
        // The default cycle mask comes from the day count; it is replaced below when the spec
        // selects cycles by index.
        int cycle_mask = getCycleBitMask(initCfg.cycleDay);
        RuleSpecCountry ruleSpecCountry = getRuleSpecByCountry(initCfg.country);
        // Sets the label from the cycle day first; both branches below set it again.
        updateRuleLabel(ruleSpecCountry);

        if (ruleSpecCountry.isSetCycleMaskByIdx()) {
            // -1 means the caller gave no index, so one is derived from cycleDay and
            // workHourPerDay; Brazil with 7 days and 12 hours per day resolves to 2.
            if (initCfg.cycleIdx == -1) {
                int cycleIdx = ruleSpecCountry.getCycleIdx(initCfg.cycleDay, initCfg.workHourPerDay);
                if (cycleIdx == -1) {
                    RuleUtil.e(TAG, "Get invalid cycle idx from cycleDays:" + initCfg.cycleDay + " and workhourperday: " + initCfg.workHourPerDay);
                    cycleIdx = 0; // fallback to zero for now
                }
                initCfg.cycleIdx = cycleIdx;
            }
            // The mask now comes from the index instead of the day count, so only rules whose
            // cfgMask has that DAY_IDX bit produce meters.
            cycle_mask = getCycleBitMaskByIdx(initCfg.cycleIdx);
            updateRuleLabel(ruleSpecCountry, initCfg.cycleIdx);
        } else {
            updateRuleLabel(ruleSpecCountry);
        }
        // Walks the shared cached list; a rule needs at least one bit in common with the country
        // mask and with the cycle mask.
        for (RuleId ruleId : RuleIds.getRules(initCfg.country)) {
            if ((ruleId.cfgMask & country_mask) != 0) {
                if ((ruleId.cfgMask & cycle_mask) != 0) {
                    // The same TMConfig object is refilled before each TimeMeter is built.
                    cfg.ruleId = ruleId;
                    cfg.specId = ruleId.specId;
                    TimeMeter tm = new TimeMeter(cfg);
                        // Keyed by meter name, so if two matching rules share a name the map keeps
                        // the later one, while meterArray holds both in rule-list order.
                        meterList.put(ruleId.meterName, tm);
                        meterArray.add(tm);
                 }
            }
        }
    }

    /**
     * Returns the map field itself rather than a copy.
     */
    HashMap<MeterNames, TimeMeter> getMeterList() {
        return meterList;
    }

    ArrayList<TimeMeter> getMeterArray() {
        return meterArray;
    }

}
