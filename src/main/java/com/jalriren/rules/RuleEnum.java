/*
 * Groups the rule engine's constants: shared rule-spec instances, rule quote texts, and several
 * enums whose values are bit flags. Flags are ORed into masks, by the bitsMask helpers or
 * directly, and tested with AND. Within a flag enum each basic constant owns its own bits;
 * composites such as ALL, ON_ROAD, OPERATOR and DAY_ALL OR others together. Status can also map
 * display names back to constants, by scanning or through a lazily built map.
 */
package com.jalriren.rules;

import com.jalriren.rules.spec.BreakCycleDutyMaxHourRuleSpec;
import com.jalriren.rules.spec.BreakCycleMaxHourRuleSpec;
import com.jalriren.rules.spec.BreakDayMinOffDutyRuleSpec;
import com.jalriren.rules.spec.BreakMaxConsecutiveOnDutyDrivingRuleSpec;
import com.jalriren.rules.spec.BreakShiftMaxDrivingRuleSpec;
import com.jalriren.rules.spec.BreakShiftMaxDutyRuleSpec;
import com.jalriren.rules.spec.BreakStartOfCycleRuleSpec;
import com.jalriren.rules.spec.BreakStartOfShiftRuleSpec;
import com.jalriren.rules.spec.ResetCycleMinRestRuleSpec;
import com.jalriren.rules.spec.ResetShiftMinRestRuleSpec;
import com.jalriren.rules.spec.ResetTripDutyMinRestRuleSpec;
import com.jalriren.rules.spec.WarnShortRestRuleSpec;

import java.util.HashMap;

public class RuleEnum
{
	/**
	 * Bit position of the lowest MeterMethod flag (NO_LESS is 1 << 8), so shifting a method mask
	 * right by it brings the operator bits down to bit 0.
	 */
	public static final int METHOD_START_BIT = 8;
	/**
	 * Each spec is one shared instance whose constructor arguments are interpreted by its own spec
	 * class; the fields are static but not final.
	 */
	public static class RuleSpecs	// define rule spec here (for spec id)
	{
		static RuleSpec BREAK_CYCLE_MAX_HOUR_IN_7DAY
											= new BreakCycleMaxHourRuleSpec(7);
		static RuleSpec BREAK_CYCLE_MAX_HOUR_IN_8DAY
											= new BreakCycleMaxHourRuleSpec(8);
		static RuleSpec BREAK_CYCLE_MAX_HOUR_IN_14DAY
											= new BreakCycleMaxHourRuleSpec(14);
		static RuleSpec BREAK_CYCLE_DUTY_MAX_HOUR_IN_7DAY
											= new BreakCycleDutyMaxHourRuleSpec(60, 7);
		static RuleSpec BREAK_CYCLE_DUTY_MAX_HOUR_IN_8DAY
											= new BreakCycleDutyMaxHourRuleSpec(70, 8);
		static RuleSpec BREAK_CYCLE_DUTY_MAX_HOUR_IN_7DAY_ALASKA_CANADA
                                            = new BreakCycleDutyMaxHourRuleSpec(70, 7);
		static RuleSpec BREAK_CYCLE_DUTY_MAX_HOUR_IN_8DAY_ALASKA
											= new BreakCycleDutyMaxHourRuleSpec(80, 8);
		static RuleSpec BREAK_CYCLE_DUTY_MAX_HOUR_IN_14DAY
											= new BreakCycleDutyMaxHourRuleSpec(120, 14);
        static RuleSpec BREAK_START_OF_CYCLE = new BreakStartOfCycleRuleSpec(34, 7);
        static RuleSpec BREAK_START_OF_CYCLE_CANADA_7DAY = new BreakStartOfCycleRuleSpec(36,7);
        static RuleSpec BREAK_START_OF_CYCLE_CANADA_14DAY = new BreakStartOfCycleRuleSpec(72,14);
		static RuleSpec RESET_CYCLE_MIN_REST = new ResetCycleMinRestRuleSpec( 34, 7,	8);
        static RuleSpec RESET_CYCLE_MIN_REST_CANADA_7DAY = new ResetCycleMinRestRuleSpec( 36, 7);
        static RuleSpec RESET_CYCLE_MIN_REST_CANADA_14DAY = new ResetCycleMinRestRuleSpec( 72, 14);
		static RuleSpec BREAK_START_OF_SHIFT
										= new BreakStartOfShiftRuleSpec(10, 14);
        /**
         * Same arguments as BREAK_START_OF_SHIFT, but a separate instance, so the two specs are
         * distinct objects.
         */
        static RuleSpec BREAK_START_OF_SHIFT_CANADA
                = new BreakStartOfShiftRuleSpec(10, 14);

		static RuleSpec BREAK_SHIFT_MAX_DUTY
											= new BreakShiftMaxDutyRuleSpec(14,24);
		static RuleSpec BREAK_SHIFT_MAX_DUTY_20
											= new BreakShiftMaxDutyRuleSpec(20,34);

		static RuleSpec RESET_SHIFT_DUTY_MIN_REST = new ResetShiftMinRestRuleSpec(10, 24);
        static RuleSpec RESET_SHIFT_DUTY_MIN_REST_CANADA = new ResetShiftMinRestRuleSpec(8, 24);

		static RuleSpec BREAK_SHIFT_MAX_DRIVING = new BreakShiftMaxDrivingRuleSpec(11, 14);
		static RuleSpec BREAK_SHIFT_MAX_DRIVING_15_IN_20 = new BreakShiftMaxDrivingRuleSpec(15, 20);
        static RuleSpec BREAK_SHIFT_MAX_DRIVING_CANADA = new BreakShiftMaxDrivingRuleSpec(13, 14);

		static RuleSpec BREAK_MAX_CONSECUTIVE_ON_DUTY_DRIVING = new BreakMaxConsecutiveOnDutyDrivingRuleSpec(30, 8 * 60);
		static RuleSpec BREAK_DAY_MIN_OFF_DUTY_CANADA = new BreakDayMinOffDutyRuleSpec(30, 10 * 60,24);

		static RuleSpec RESET_TRIP_DUTY_MIN_REST = new ResetTripDutyMinRestRuleSpec(30);
		static RuleSpec WARN_BRIEF_REST = new WarnShortRestRuleSpec(30);
	}

	/**
	 * Each constant keeps its human-readable rule text in desc, which is visible only within the
	 * package.
	 */
	public static enum RuleQuote
    {
		CYCLE_USA("7 days or 8 days"),
		CYCLE_CANADA("7 days or 14 days"),
		CYCLE_DUTY_MAX_60HOUR_IN_7_DAYS("You may only be on duty 60 hours in a 7-day cycle"),
		CYCLE_DUTY_MAX_70HOUR_IN_8_DAYS("You may only be on duty 70 hours in a 8-day cycle"),
        CYCLE_DUTY_MAX_70HOUR_IN_7_DAYS_ALASKA_CANADA("You may only be on duty 70 hours in a 7-day cycle"),
		CYCLE_DUTY_MAX_80HOUR_IN_8_DAYS_ALASKA("You may only be on duty 80 hours in an 8-day cycle"),
		CYCLE_DUTY_MAX_120HOUR_IN_14_DAYS("You may only be on duty 120 hours in an 8-day cycle"),
		CYCLE_RESET_AFTER_34_HOUR_REST("34 hours consecutive off-duty may reset a working cycle"),
        CYCLE_RESET_AFTER_36_HOUR_REST("36 hours consecutive off-duty may reset a 7-day working cycle"),
        CYCLE_RESET_AFTER_72_HOUR_REST("72 hours consecutive off-duty may reset a 14-day working cycle"),
		SHIFT_RESET_AFTER_10_HOUR_REST("A driver may not drive without first taking 10 consecutive hours off duty."),
        SHIFT_RESET_AFTER_8_HOUR_REST("A driver may not drive without first taking 8 consecutive hours off duty."),

		SHIFT_MAX_DUTY_14HOUR_IN_1_DAY("A driver may drive only during a period of 14 consecutive hours after coming on duty following 10 consecutive hours off duty. The driver may not drive after the end of the14-consecutive-hour period without first taking 10 consecutive hours off duty."),
		SHIFT_MAX_DUTY_20HOUR_IN_1_DAY("A driver may drive only during a period of 14 consecutive hours after coming on duty following 10 consecutive hours off duty. The driver may not drive after the end of the14-consecutive-hour period without first taking 10 consecutive hours off duty."),
		SHIFT_MAX_DRIVING_11HOUR_IN_14HOUR("A driver may drive a total of 11 hours during the 14-hour period specified"),
		SHIFT_MAX_DRIVING_15HOUR_IN_20HOUR("A driver may drive a total of 15 hours during the 20-hour period specified"),
		SHIFT_MIN_ON_ROAD_OFF_DUTY_CANADA("A driver may take at least 2 hours off duty that does not form part of the 8 consecutive rest"),

		REST_BREAK("Driving is not permitted if more than 8 hours have passed since the end of the driver's last off-duty or sleeper-berth period of at least 30 minutes"),
		NA_SPEC("Not Available"),
        SPEED_LIMIT("A driver should not drive overspeed for more than 2 minutes."),
        ;
		final String desc;
		private RuleQuote(String desc) { this.desc = desc; }
	};

	/**
	 * Bits 0 to 2 mark the span a meter covers; NONE is zero, so ORing it into a mask changes
	 * nothing.
	 */
	public static enum MeterScope
    {
        NONE (0),
		CYCLE(1 << 0), SHIFT(1 << 1), TRIP(1 << 2);

        final int bitMask;
        private MeterScope(int bit_mask) { bitMask = bit_mask; }
	}

	/**
	 * Bits 8 to 12 are the five comparison operators, and OPERATOR (0x1f << 8 = 0x1f00) covers
	 * exactly those five; bits 16 to 24 are independent check and reset flags.
	 */
	public static enum MeterMethod
	{
			NO_LESS(1<< 8),
			LESS(1<< 9),
			GREATER(1<<10),
			NO_GREATER(1<<11),
			EQ(1<<12),
			OPERATOR(0x1f << 8),
			CHK_ON_STOP(1<<16), RESET_ON_STOP(1<<17), CHK_ON_DIFF_REF(1<<18), CHK_ON_REF_DUE(1<<19),
			CHK_ON_DRIVING(1<<20), INIT_OVERDUE_RED(1<<21),
			NO_RESET_REF_WHEN_STOP(1<<22),
			START_FROM_WORK_SHIFT_TIME_0(1<<23),
			CHK_ON_SAME_REF(1<<24),
            ;

		public final int bitMask;
		private MeterMethod(int bit_mask) { bitMask = bit_mask; }

        /**
         * With no arguments the result is 0. For example, bitsMask(LESS, CHK_ON_STOP) gives 0x200
         * | 0x10000 = 0x10200, and ANDing that with OPERATOR.bitMask leaves 0x200, the comparison
         * alone.
         */
        public static int bitsMask(MeterMethod... methods) {
            int bits_mask = 0;
            for (MeterMethod status: methods)
            {
                bits_mask |= status.bitMask;
            }
            return bits_mask;
        }
    };
    
    public static enum MeterType {
    	WARNING, RULE_BREAKER, RESETTER, INFO
	};

	/**
	 * The four basic states use bits 0 to 3 and ALL (0xf) is their union. ON_ROAD is DRIVING |
	 * ON_DUTY = 12 and OFF_ROAD is SLEEP | OFF_DUTY = 3, while RULE_BREAK and UNKNOWN sit outside
	 * ALL.
	 */
	public static enum Status
    {
		NONE("None", 0, 'n'), OFF_DUTY("Off Duty", 1, 'f'), SLEEP("Sleeping", 2, 's'), DRIVING("Driving", 4, 'd'),
		ON_DUTY("On Duty", 8, 'o'),
		ALL("All", 0xf, 'a'), RULE_BREAK("Violation", 1 << 8, 'b'),
		ON_ROAD("On Road", DRIVING.bitMask | ON_DUTY.bitMask, 'r'),
		OFF_ROAD("Off Road", SLEEP.bitMask | OFF_DUTY.bitMask, 't'),
		UNKNOWN("Unknown", 1 << 24, 'u'),
		;

		/**
		 * Stays null until initHashMap runs, and getEnum picks its lookup strategy by whether it
		 * is null.
		 */
		private static HashMap<String, Status> nameEnumMap = null;
		public String name;
		public int bitMask;
		public byte hexByte;

        /**
         * Compares only the first two characters, ignoring case, so name_in needs at least two
         * characters or substring throws. "On Road" shares "On" with "On Duty", so isOnDuty("On
         * Road") is true, while "Off Duty" starts with "Of" and does not match.
         */
        boolean shortNameEqual(String name_in) {
            return name.substring(0, 2).equalsIgnoreCase(name_in.substring(0, 2));
        }

        Status(String name, int bit_mask, char char_Byte)
        {
            this.name = name;
            bitMask = bit_mask;
            hexByte = (byte)char_Byte;
        }
        /**
         * Builds the map only on the first call. Keys are display names such as "Off Duty", not
         * constant names.
         */
        static void initHashMap()
        {
            if ( nameEnumMap == null )
            {
            	nameEnumMap = new HashMap<>();
                for (Status status : values())
                {
                	nameEnumMap.put(status.name, status);
                }
            }
        }
		public static boolean isOnDuty(String status) {
			return Status.ON_DUTY.shortNameEqual(status);
		}
		public static boolean isOnDriving(String status) {
			return Status.DRIVING.shortNameEqual(status);
		}
		/**
		 * Before initHashMap runs, getEnum compares display names case-insensitively and falls
		 * back to UNKNOWN. Once the map exists, a map lookup is used, and it matches the exact
		 * case.
		 */
		public static Status getEnum( String name )
		{
			Status ret = UNKNOWN;
			if ( nameEnumMap == null )
			{
				for (Status status : values()) {
					if (status.name.equalsIgnoreCase(name))
						return status;
				}
			}
			else
				ret = nameEnumMap.get(name);
			return ret;
		}
        /**
         * Resolves the display name through getEnum, so "Driving" yields the byte of 'd'.
         */
        public static byte getHexByte(String name)
        {
			Status st = getEnum(name);
            return st.hexByte;
        }
        /**
         * For example, OFF_DUTY and SLEEP give 1 | 2 = 3, the same value as OFF_ROAD.bitMask.
         */
        public static int bitsMask(Status... statuses) {
			int bits_mask = 0;
			for (Status forEnum: statuses) {
				bits_mask |= forEnum.bitMask;
			}
			return bits_mask;
		}
    }
    /**
     * DAY_IDX0 to DAY_IDX2 reuse the bits of DAY_7, DAY_8 and DAY_14 in that order, so an
     * index-built mask equals the matching day-count one; DAY_ALL is 0x700.
     */
    public static enum CycleType
    {
    	DAY_NONE(0),
		DAY_7(1 << 8), DAY_8(1 << 9), DAY_14(1 << 10),
		DAY_IDX0(1 << 8), DAY_IDX1(1 << 9), DAY_IDX2(1 << 10),
        DAY_ALL(DAY_7.bitMask | DAY_8.bitMask | DAY_14.bitMask);
        public int bitMask;
        CycleType (int bitMask) { this.bitMask = bitMask; }
	}
	/**
	 * ALL (0x1f) covers the five flags in bits 0 to 4; for USA_ALASKA and USA_PASSENGER the name
	 * label differs from the constant name.
	 */
	public static enum Country
	{
		NONE(0, "NONE"), USA(1<<0, "USA"), USA_ALASKA(1<<1, "ALASKA"), CANADA(1<<2, "CANADA"), BRAZIL(1<<3, "BRAZIL"),
		USA_PASSENGER(1<<4, "USA(PASSENGER)"), ALL(0x1f, "ALL")
		;
		int bitMask;
		public String name;
		Country( int bitMask, String name ) { this.bitMask = bitMask; this.name = name; }
	}
}
