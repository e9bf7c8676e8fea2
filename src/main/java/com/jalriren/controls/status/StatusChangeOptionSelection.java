/*
 * Holds one selectable status change and decides whether it appears in the major switch or in the
 * default switch.
 */
package com.jalriren.controls.status;

public class StatusChangeOptionSelection {
	public String imageName;
	public String displayName;
	public StatusEnum.CODE code;
	public boolean inMajorSwitch;
	public boolean inDefaultMajorSwitch;
	
	
	
	public String getMajorStateName() { return this.code.getMajorStateName();}
	public String getSubStateName() { return this.code.getSubStateName();}
	/**
	 * True only when the sub-state name is non-null and non-empty.
	 */
	public Boolean hasSubState() {
		String temp_state_name = this.code.getSubStateName();
		return (this.code.getSubStateName() != null && temp_state_name.length() > 0) ? true : false;
	}

	/**
	 * A selection with no sub-state is always shown in the major switch, whatever its flag says.
	 */
	public boolean isToDisplayInMajorSwitch() { return inMajorSwitch || (!hasSubState()); }
	
	/**
	 * The result always equals inDefaultMajorSwitch. The sub-state branch only sets false, which
	 * the result already is.
	 */
	public boolean isToDisplayInDefaultMajorSwitch() { 
		boolean result = false;
		if(this.inDefaultMajorSwitch ) {			
			result = true;
		} else if(this.hasSubState()) {
			result = false;
		}
		return result; 
	}
	

	public String getCodeName() { return this.code.toString();}

}
