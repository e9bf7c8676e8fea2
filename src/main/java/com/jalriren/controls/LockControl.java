/*
 * Tracks the state of an SMS-controlled lock, reached through a LockControlDelegate that sends
 * texts, reads preferences and registers receivers. init must run first: it stores the delegate,
 * subscribes for incoming SMS, and loads the lock number through hasLock. onRecvMsg keeps only
 * texts from that number, strips a leading digit prefix, maps the rest to a LockMsgType and moves
 * lockStatus. unlock sends "U" and marks UNLOCKING. Any status change raises a flag that
 * isStatusChanged reports once and clears.
 */
package com.jalriren.controls;

import android.util.Log;

public class LockControl implements SmsReceivable {
	static String TAG = LockControl.class.getName();

	/**
	 * Each state carries a display text and an icon name; UNKNOWN and LOCKED share the same icon.
	 */
	public static enum LockStatus {
        UNKNOWN("Unknown", "full_locked"),
		LOCKED("Locked", "full_locked"),
		READY_UNLOCK("Unlock the lock", "waiting_locked"),
		UNLOCKING("Unlocking", "waiting_unlock"),
		UNLOCKED("Unlocked", "legal_unlock"),
		ALARM_ILLEGAL_UNLOCKED("Alarm Illegal Unlocked", "illegal_unlock");
		
		private String desc;
		private String iconName;
		LockStatus(String desc, String icon_name){
			this.desc = desc;
			this.iconName = icon_name;
		}
		
		public String getDesc(){
			return desc;
		}

		public String getIconName() {
			return iconName;
		}
	}
	
	public static enum LockMsgType{
		WAIT_FOR_CMD("Device Wake Up"), 
		END_WAITING_FOR_CMD("Device End"), 
		LOCKED("SmartLock Lock"), 
		UNLOCKED("SmartLock UnLock"),
        LBS("LBS"),
		ILLEGAL_UNLOCK("Alarm Illegal Unlock"),
             IS_PROCESSING_CMD("Device Command Is Processing");
		
		private String msgToken;
		LockMsgType(String token ){
			msgToken = token;
		}
		/**
		 * Prefix match in declaration order, so the first constant whose token starts the text
		 * wins, and text may follow the token. A null argument throws NullPointerException; no
		 * match returns null.
		 */
		public static LockMsgType getTypeByToken(String msgTokenStr){
			for (LockMsgType type : LockMsgType.values()) {
			      if (msgTokenStr.startsWith(type.msgToken)) {
			    	  System.out.println("Found type:"+type.toString());
			        return type;
			      }
			}
			System.out.println("Sms---> can't find type for "+msgTokenStr);
			return null;
		}
	}
	/**
	 * The lock is assumed locked until a message says otherwise.
	 */
	private LockStatus lockStatus = LockStatus.LOCKED;
	private LockStatus lockStatusBak = lockStatus;
	String lockPhoneNum = null;
	LockControlDelegate lockControlDelegate ;
	/**
	 * Starts true, so the first isStatusChanged call reports a change even before any message
	 * arrives.
	 */
	boolean statusChanged = true;
	boolean smsReg = false;
	
	void setDelegate(LockControlDelegate delegate){
		lockControlDelegate = delegate;
	}

	/**
	 * Does nothing without a delegate or with telephony off. UNLOCKING becomes UNLOCKED only when
	 * a later END_WAITING_FOR_CMD arrives.
	 */
	public void unlock(){
		if(lockControlDelegate != null && lockControlDelegate.isTelephonyEnabled()){
			lockControlDelegate.sendMessage(lockPhoneNum, "U");
			lockStatus = LockStatus.UNLOCKING;
			statusChanged = true;
		}
	}
	
	public String getLockPhoneNum(){
		return lockPhoneNum;
	}
	
	public void updateLockStatus(LockMsgType msgType){
		// unknown message tokens leave the status untouched
		if(msgType == null){
			return;
		}
		// Kept so that only a real transition sets statusChanged; a repeated message, such as a
		// second "SmartLock Lock" while LOCKED, does not.
		LockStatus status_old = lockStatus;
		switch (msgType) {
			case LOCKED: 
				lockStatus = LockStatus.LOCKED;
				break;
			case UNLOCKED:
				lockStatus = LockStatus.UNLOCKED;
				break;
			case ILLEGAL_UNLOCK:
				lockStatus = LockStatus.ALARM_ILLEGAL_UNLOCKED;
			// A wake-up moves the lock to READY_UNLOCK only from LOCKED; from any other state it
			// changes nothing.
			case WAIT_FOR_CMD:
				if(lockStatus == LockStatus.LOCKED){
					lockStatus = LockStatus.READY_UNLOCK;
				}
				break;
			// The end of the wake window falls back to LOCKED if no unlock was sent, or completes
			// a pending unlock to UNLOCKED.
			case END_WAITING_FOR_CMD:
				if(lockStatus == LockStatus.READY_UNLOCK){
					lockStatus = LockStatus.LOCKED;
				}else if(lockStatus == LockStatus.UNLOCKING){
					lockStatus = LockStatus.UNLOCKED;
				}
				break;
			default:
				break;
		}
		
		if(lockStatus != status_old){
			statusChanged = true;
		}
	}
	
	public LockStatus getLockStatus(){
		return lockStatus;
	}
	/**
	 * Read-and-clear: two calls with no status change in between return true, then false.
	 */
	public boolean isStatusChanged(){
		boolean ret = false;
		if(statusChanged){
			statusChanged = false;
			ret = true;
		}
		return ret;
	}
	/**
	 * Example: "0812 SmartLock Lock" skips "0812 " and yields LOCKED. A body of only digits and
	 * spaces leaves an empty string, which matches no token and gives null.
	 */
	public LockMsgType getMsgType(String msgBody){
		int pos = 0;
		// skip leading digits and whitespace before the message token
		while(pos<msgBody.length()){
			char chr = msgBody.charAt(pos);
			if(chr >='0' && chr <= '9' || chr == ' ' || chr == '\t'){
				pos++;
			}else{
				break;
			}
		}
		return LockMsgType.getTypeByToken(msgBody.substring(pos));
		
	}
	public boolean isFromLock(String phoneNum){
		// Case-insensitive match on the stored number, with or without a leading "+".
		return phoneNum.equalsIgnoreCase(lockPhoneNum)|| phoneNum.equalsIgnoreCase("+"+lockPhoneNum);
	}
	public String getUnlockMsg(){
		String ret = lockStatus == LockStatus.READY_UNLOCK? "Are you going to unlock?":"To unlock, you may need to press the unlock button on the lock";
		return ret;
	}
	public boolean readyToUnlock(){
		// Unlocking is offered from LOCKED as well as READY_UNLOCK.
		return lockStatus == LockStatus.READY_UNLOCK || lockStatus == LockStatus.LOCKED;
	}
	@Override
	public boolean onRecvMsg(String phoneNum, String msgBody) {
		boolean ret = false;
		if(isFromLock(phoneNum)){
			LockMsgType msgType = getMsgType(msgBody);
			updateLockStatus(msgType);
			Log.d(TAG, "SmsLock: status->" + lockStatus + " with Type: "+msgType+" for msgbody:"+msgBody);
			ret = true;
		}
		return ret;
	}

	public boolean isValidPhoneNum(String phoneNum) {
		// Any non-null string of at least 11 characters passes; the characters are not checked to
		// be digits.
		return phoneNum != null && phoneNum.length() >= 11;
	}
	
	/**
	 * Loads the number lazily from the "lockPhoneNum" preference and caches it. The SMS receiver
	 * is registered the first time a valid number is found, and smsReg stops it being registered
	 * twice.
	 */
	public boolean hasLock(){
		boolean ret = false;
		if(lockControlDelegate != null){
			if(lockPhoneNum != null){
				ret = true;
			}else{
				String phoneNum = lockControlDelegate.getPrefString("lockPhoneNum");
				Log.d(TAG, "get preferen phone:"+phoneNum);
				if(isValidPhoneNum(phoneNum)){
					lockPhoneNum = phoneNum;
					Log.d(TAG, "Sms has phone:"+lockPhoneNum);
					ret = true;
					if(smsReg == false){
						lockControlDelegate.regSmsReceiver();
						smsReg = true;
					}
				}else{
					Log.d(TAG, "no lock!!!!!!");
				}
			}
		}
		return ret;
	}
	
	public void init(LockControlDelegate gps_delegate){
		setDelegate(gps_delegate);
		//always registered for receiving sms message
		gps_delegate.regSmsReceivable(this);
		if(hasLock()){
			Log.d(TAG, "init ok with sms receiver registered ");
		}
	}
	
	/**
	 * Only the cached number is cleared, so the next hasLock rereads preferences; smsReg stays
	 * true, so the receiver is not registered again.
	 */
	public void reset(){
		lockPhoneNum = null;
	}
	
	public void analyzeLBS(String gps_str) {
		
	}
	
}
