/*
 * Holds a rule's quote, thresholds and masks, fixed by the constructor, plus a description and a
 * key that can be set later; key stays null until setSpecKey runs.
 */
package com.jalriren.rules;

public class RuleSpec
{
	public String key;
	final RuleEnum.RuleQuote quote;
	public String desc;
	public final int baseThreshold;
	public final int baseMask;
	public final int refThreshold;
	public final int refMask;

	public RuleSpec(RuleEnum.RuleQuote quote, String desc, int baseThreshold, int baseMask, int refThreshold, int refMask) {
		this.quote = quote;
		this.desc = desc;
		this.baseThreshold = baseThreshold;
		this.baseMask = baseMask;
		this.refThreshold = refThreshold;
		this.refMask = refMask;
	}
	protected void updateDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * Extras are joined with no separator and one '_' goes before them: ("CYC", "7", "8") gives
	 * "CYC_78", and with no extras the key is feature_str itself.
	 */
	protected void setSpecKey(String feature_str, String... extras) {
		String key_str = feature_str;
		String extra = null;
		for ( String param : extras )
			if ( extra == null )
				extra = param;
			else
				extra += param;
		if ( extra != null )
			key_str += '_' + extra;
		key = key_str;
	}
	public String getSpecKey() { return key; }
}
