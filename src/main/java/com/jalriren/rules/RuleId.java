/*
 * Ties a meter name to its rule spec, description, warning lead, meter type and scope. It also
 * keeps cfgMask, which starts as the given method mask and gains cycle-day bits through the two
 * update methods.
 */
package com.jalriren.rules;

public class RuleId
{
	final RuleConfig.MeterNames meterName;
	public final RuleSpec specId;
	final String desc;
	final int warningAdvance;
    final RuleEnum.MeterType meterType;
    final RuleEnum.MeterScope meterScope;
    int cfgMask;

    public RuleId(RuleConfig.MeterNames meterName, RuleSpec specId, String desc, int warning_advance,
		   RuleEnum.MeterType meter_type, RuleEnum.MeterScope scope, int methodMask ) {
        this.meterName = meterName;
		this.specId = specId;
		this.desc = desc;
		warningAdvance = warning_advance;
        meterType = meter_type;
        meterScope = scope;
		cfgMask = methodMask;
	}
	/**
	 * Only ORs bits in and never clears any; with null or no arguments, all three cycle bits
	 * (DAY_ALL) are added.
	 */
	public void updateCycleDayBitMask(int... cycle_days) {
		int cycle_day_mask = 0;
		if ( cycle_days == null || cycle_days.length == 0 )
            cfgMask |= RuleEnum.CycleType.DAY_ALL.bitMask;
		else
		{
			for ( int cycle_day: cycle_days ) {
				// values of 7 and above are day counts, smaller ones are cycle indexes
				if ( cycle_day >= 7 )
					cycle_day_mask |= RuleConfig.getCycleBitMask( cycle_day );
				else
					cycle_day_mask |= RuleConfig.getCycleBitMaskByIdx( cycle_day );
			}
			cfgMask |= cycle_day_mask;
		}
	}
	/**
	 * Clears the 0x700 cycle bits first, so the new set replaces the old one instead of adding to
	 * it.
	 */
	public void reupdateCycleDayBitMask( int... cycle_days ){
		cfgMask &= ~RuleEnum.CycleType.DAY_ALL.bitMask;
		updateCycleDayBitMask( cycle_days );
	}
}
