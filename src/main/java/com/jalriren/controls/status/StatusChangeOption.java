/*
 * Builds, for one current status, the list of selections a user may switch to, each with a code,
 * an image name, a display name and flags for where it is shown. init turns the code string into a
 * StatusEnum.CODE and then fills the list. The default major choices come first, then extra
 * sub-state choices picked by the current code. The private helpers all go through a small config
 * object, so that an unset image or display text can be derived from the code.
 */
package com.jalriren.controls.status;

import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;

public class StatusChangeOption {
	public String name;
	public ArrayList<StatusChangeOptionSelection> statusChangeOptions;
	StatusEnum.CODE code;
	public  String displayText;
	
	private final String TAG = StatusChangeOption.class.getName();

	
	/**
	 * Several on-duty sub-states share the plain On Duty image, and the two fueling codes share
	 * the fueling image. Any code not listed falls back to the Off Duty image.
	 */
	private String getImageName(StatusEnum.CODE code_) {
		String imageName_ = null;
		switch (code_) {
			case OFF_DUTY:
				imageName_ = StatusEnum.IMAGE_NAMES.OFF_DUTY.imageName;
				break;
			case OFF_DUTY_PC:
				imageName_ = StatusEnum.IMAGE_NAMES.OFF_DUTY_PC.imageName;
				break;
			case ON_DUTY_SS:
				imageName_ = StatusEnum.IMAGE_NAMES.ON_DUTY_SS.imageName;
				break;
			case ON_DUTY:
			case ON_DUTY_CB:
			case ON_DUTY_BC:
			case ON_DUTY_MA:
			case ON_DUTY_PR:
			case ON_DUTY_PO:
				imageName_ = StatusEnum.IMAGE_NAMES.ON_DUTY.imageName;
				break;
			case ON_DUTY_FL:
			case ON_DUTY_PF:
				imageName_ = StatusEnum.IMAGE_NAMES.ON_DUTY_FUELING.imageName;
				break;
			case ON_DUTY_YM:
				imageName_ = StatusEnum.IMAGE_NAMES.ON_DUTY_YM.imageName;
				break;
			case SLEEPING:
				imageName_ = StatusEnum.IMAGE_NAMES.SLEEP.imageName;
				break;
			case DRIVING:
				imageName_ = StatusEnum.IMAGE_NAMES.DRIVING.imageName;
				break;
			default:
				imageName_ = StatusEnum.IMAGE_NAMES.OFF_DUTY.imageName;
				break;
		}
		return imageName_;
	}
	
	/**
	 * A null imageName or displayText means the value is derived from the code in addSelectOption.
	 */
	class SelectOptCfg {
		StatusEnum.CODE code;
		String displayText;
		String imageName;
		boolean inMajorSwitch;
		boolean inDefaultSwitch = false;
	}
	
	/**
	 * Selections are appended in call order, so the order of the calls in buildChangeOption sets
	 * the display order.
	 */
	private void addSelectOption(SelectOptCfg cfg) {
		StatusChangeOptionSelection selectionOption = new StatusChangeOptionSelection();
		selectionOption.code = cfg.code;
		selectionOption.inMajorSwitch = cfg.inMajorSwitch;
		selectionOption.inDefaultMajorSwitch = cfg.inDefaultSwitch;
		selectionOption.imageName = (cfg.imageName == null) ? 
									getImageName(cfg.code) : cfg.imageName;
		selectionOption.displayName = (cfg.displayText == null) ? 
									  cfg.code.getDisplayName() :
									  cfg.displayText;
		
		this.statusChangeOptions.add(selectionOption);
	}
	private void addSelectOptions(ArrayList<SelectOptCfg> cfgs) {
		for (SelectOptCfg cfg: cfgs) {
			addSelectOption(cfg);
		}
	}
	private void addMajorSelectOptionsByCodeList(StatusEnum.CODE... code_list) {
		ArrayList<SelectOptCfg> cfgs = new ArrayList<SelectOptCfg>();
		for (StatusEnum.CODE code: code_list) {
			SelectOptCfg cfg = new SelectOptCfg();
			cfg.code = code;
			cfg.inMajorSwitch = true;
			cfg.inDefaultSwitch = false;
			cfgs.add(cfg);
		}
		addSelectOptions(cfgs);
	}
	private void addDefaultMajorSelectOptionsByCodeList(StatusEnum.CODE... code_list) {
		ArrayList<SelectOptCfg> cfgs = new ArrayList<SelectOptCfg>();
		for (StatusEnum.CODE code: code_list) {
			SelectOptCfg cfg = new SelectOptCfg();
			cfg.code = code;
			cfg.inMajorSwitch = false;
			cfg.inDefaultSwitch = true;
			cfgs.add(cfg);
		}
		addSelectOptions(cfgs);
	}
	private void addSelectOptionsByCodeList(StatusEnum.CODE... code_list) {
		ArrayList<SelectOptCfg> cfgs = new ArrayList<SelectOptCfg>();
		for (StatusEnum.CODE code: code_list) {
			SelectOptCfg cfg = new SelectOptCfg();
			cfg.code = code;
			cfg.inMajorSwitch = false;
			cfg.inDefaultSwitch = false;
			cfgs.add(cfg);
		}
		addSelectOptions(cfgs);
	}
	/**
	 * Both flags keep their defaults of false here.
	 */
	private void addSelectOption(StatusEnum.CODE code, String imageName, String displayText) {
		SelectOptCfg cfg = new SelectOptCfg();
		cfg.code = code;
		cfg.imageName = imageName;
		cfg.displayText = displayText;
		addSelectOption(cfg);
	}
	
	private void addMajorSelectOption(StatusEnum.CODE code, String imageName, String displayText)  {
		SelectOptCfg cfg = new SelectOptCfg();
		cfg.inMajorSwitch = true;
		cfg.code = code;
		cfg.imageName = imageName;
		cfg.displayText = displayText;
		addSelectOption(cfg);
		
	}
	
	/**
	 * For a listed code this gives 15 selections: 4 default, 4 major and 7 sub-state. Fueling
	 * codes get only a single "Finish Fueling" choice back to On Duty. Codes not listed keep just
	 * the 8 default ones and are logged.
	 */
	private void buildChangeOption() {
		buildDefaultChangeOption();
		switch(this.code) {
			case OFF_DUTY:
			case OFF_DUTY_PC:
			case ON_DUTY_SS:
			case ON_DUTY_CB:
			case ON_DUTY:
			case ON_DUTY_BC:
			case ON_DUTY_MA:
			case ON_DUTY_PR:
			case ON_DUTY_PO:	
			case ON_DUTY_YM:
			case SLEEPING:
			case DRIVING:
			case OFF_DUTY_WU:
			case OFF_DUTY_SE:
			case OFF_DUTY_FR:
			case OFF_DUTY_SR:
			case OFF_DUTY_SB:
				addSelectOptionsByCodeList(
										StatusEnum.CODE.ON_DUTY_PO,
										StatusEnum.CODE.ON_DUTY_FL,
										StatusEnum.CODE.ON_DUTY_PF,
										StatusEnum.CODE.ON_DUTY_MA,
										StatusEnum.CODE.ON_DUTY_YM,
										StatusEnum.CODE.ON_DUTY_CB,
										StatusEnum.CODE.OFF_DUTY_PC
										);
				break;
			case ON_DUTY_FL:
			case ON_DUTY_PF:
				addSelectOption(StatusEnum.CODE.ON_DUTY, StatusEnum.IMAGE_NAMES.ON_DUTY_FINISH_FUELING.imageName, "Finish Fueling");	
				break;
			default:
				RuleUtil.d(TAG, "Found no code:" + this.name);
				break;
		}
	}
			
		
	/**
	 * Fueling codes are skipped so that, while fueling, the only choice offered is the
	 * finish-fueling one.
	 */
	private void buildDefaultChangeOption() {
		if(!this.code.equals(StatusEnum.CODE.ON_DUTY_FL) && !this.code.equals(StatusEnum.CODE.ON_DUTY_PF)) {
			addDefaultMajorSelectOptionsByCodeList(
					StatusEnum.CODE.ON_DUTY_SS,
					StatusEnum.CODE.OFF_DUTY_SE,
					StatusEnum.CODE.ON_DUTY_PR,
					StatusEnum.CODE.OFF_DUTY_SB_30	
			);
			addMajorSelectOptionsByCodeList(
					StatusEnum.CODE.OFF_DUTY,
					StatusEnum.CODE.SLEEPING,
					StatusEnum.CODE.DRIVING,
					StatusEnum.CODE.ON_DUTY
					);
		
		}
		
	}
	
	
	
	public String getMajorStateName() { return this.code.majorState.getName();}
	public String getSubStateName() 
	{ 
		return (this.code.subState != null) ? 
				this.code.subState.getName() :
				null; 
	}
	
	/**
	 * Returns true as soon as any selection has a non-empty sub-state name, and false for an empty
	 * list.
	 */
	public Boolean hasSubStateOptions() {
		for (int i = 0; i < this.statusChangeOptions.size(); i++) {
			if (statusChangeOptions.get(i).hasSubState() == true)
				return true;
		}
		return false;
	}
	
	/**
	 * The endsWith test also covers an exact "fueling" match, so a sub-state name such as
	 * "Pre-Trip Fueling" also counts, because the comparison ignores case.
	 */
	public boolean isToInputFuelingInfo() {
		String sub_state = getSubStateName();
		return (sub_state!=null && (sub_state.toLowerCase().equals("fueling") || sub_state.toLowerCase().endsWith("fueling")));
	}
	

	/**
	 * The selection list has to be created before buildChangeOption, which appends to it. Returns
	 * this, so it can be chained after the constructor.
	 */
	public StatusChangeOption init(String code, String name) {
		this.code = StatusEnum.CODE.getCodeByStr(code) ;
		this.name = name;
		this.displayText = this.name + " Major";
		this.statusChangeOptions = new ArrayList<StatusChangeOptionSelection>();
		buildChangeOption(); 
		return this;
	}

	public int getCount() { return this.statusChangeOptions.size();}

	/**
	 * An index outside the list, such as -1 or getCount(), returns null instead of throwing.
	 */
	public StatusChangeOptionSelection getItem(int pos) {
		return pos >= 0 && pos < getCount() ? this.statusChangeOptions.get(pos) : null;
	}

	



}
