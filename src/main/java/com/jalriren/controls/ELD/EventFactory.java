/*
 * Builds ELDEventReq requests for logins, engine changes, duty-status changes, certifications,
 * diagnostics, user lists and maintenance. It also turns such requests into event or list-item
 * objects. getNewEvent picks the event class from the request type and settles the origin.
 * getNewListItem picks a list-item class from the request code and fills it from the request's
 * extra parameters. The extra keys that getDiagMalFuncReq stores are the ones getNewEvent reads
 * back.
 */
package com.jalriren.controls.ELD;

import com.jalriren.controls.ELD.DataDictionary.ELDUserName;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDCertificationEvent;
import com.jalriren.controls.ELD.Event.ELDDataDiagMalFuncEvent;
import com.jalriren.controls.ELD.Event.ELDEngineEvent;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventReq;
import com.jalriren.controls.ELD.Event.ELDLogInOutEvent;
import com.jalriren.controls.ELD.Event.ELDStatusEvent;
import com.jalriren.controls.ELD.Event.ELDStatusIntermediateEvent;
import com.jalriren.controls.ELD.Event.ELDYardMovePersonalUseEvent;
import com.jalriren.controls.ELD.Report.listItem.CMV;
import com.jalriren.controls.ELD.Report.listItem.Carrier;
import com.jalriren.controls.ELD.Report.listItem.CoDriver;
import com.jalriren.controls.ELD.Report.listItem.Dispatch;
import com.jalriren.controls.ELD.Report.listItem.ELDCfg;
import com.jalriren.controls.ELD.Report.listItem.User;
import com.jalriren.controls.constant.PairedParams;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.rules.RuleUtil;

class EventFactory
{
	private static String TAG = EventFactory.class.getName();

	/**
	 * Dispatches on eventType, passing the request's code, timestamp and, for status changes,
	 * origin to the matching event constructor.
	 */
	ELDEvent getNewEvent(ELDEventReq req)
	{
		ELDEvent new_event = null;
		switch(req.eventType)
		{
			case DRIVER_LOGIN_OUT_ACTIVITY:
				new_event = new ELDLogInOutEvent(req.eventCode,req.timestamp);
				// A user name is attached only when the request carries an "ELDUserName" extra.
				String eldusrName = req.extraStrByKey("ELDUserName");
				if (eldusrName != null)
					((ELDLogInOutEvent)new_event).eldUserName = new ELDUserName(req.extraStrByKey("ELDUserName"));
				break;
			case CHANGE_DUTY_STATUS:
				new_event = new ELDStatusEvent(req.eventCode,req.timestamp,req.origin);
				break;
			case AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES:
				new_event = new ELDYardMovePersonalUseEvent(req.eventCode,req.timestamp);
				break;
			case INTERMEDIATE_LOG:
				new_event = new ELDStatusIntermediateEvent(req.eventCode,req.timestamp);
				break;
			case DRIVER_CERTIFICATION_OF_RECORDS:
				new_event = new ELDCertificationEvent();
				new_event.updateWithParamList(req.extraParamsGetter());
				break;
			case ENGINE_POWER_UP_DOWN_ACTIVITY:
				new_event = new ELDEngineEvent(req);
				break;
			case MALFUNCTION_DATA_DIAGNOSTIC:
				new_event = new ELDDataDiagMalFuncEvent(req.eventCode, req.timestamp);
				((ELDDataDiagMalFuncEvent)new_event).setDiagMalFuncCode(req.extraStrByKey("diagMalFuncCode"),req.extraStrByKey("cmvOrderNumber"));
				break;
		}

		// The request's origin wins; otherwise an origin set by the event's constructor is kept;
		// otherwise it becomes AUTOMATICALLY_RECORDED.
		if (req.origin != null)
			new_event.origin = req.origin;
		else if (new_event.origin == null)
			new_event.origin = EventEnum.EROrigin.AUTOMATICALLY_RECORDED;

		return new_event;
	}

	/**
	 * Dispatches on eventCode, and both USER_LIST_USR and DRIVER_LOGIN produce a User. The item is
	 * then filled from the request's extra parameters.
	 */
	ELDEvent getNewListItem(ELDEventReq req)
    {
		ELDEvent item = null;
		switch(req.eventCode)
        {
			case USER_LIST_CARRIER:
				item = new Carrier();
				break;
			case USER_LIST_CMV:
				item = new CMV();
				break;
			case USER_LIST_USR:
			case DRIVER_LOGIN:
				item = new User();
				break;
			case USER_LIST_ELD_CFG:
				item = new ELDCfg();
				break;
			case USER_LIST_DISPATCH:
				item = new Dispatch();
				break;
        }
        item.updateWithParamList(req.extraParamsGetter());
		return item;
    }

	/**
	 * Returns a new CoDriver without reading anything from req.
	 */
	CoDriver getNewCoDriver(ELDEventReq req)
    {
        CoDriver coDriver = new CoDriver();
        return coDriver;
    }

	/**
	 * A maintenance request asking for the ELD report to be rebuilt at the given time.
	 */
	ELDEventReq getRebuildReq(long timestamp)
    {
        ELDEventReq req = new ELDEventReq(timestamp,EventEnum.ERType.MAINTENANCE,EventEnum.ERCode.MAINTENANCE_REBUILD_ELD_REPORT);
        return req;
    }

	/**
	 * A maintenance request carrying the given parameters for updating a status event.
	 */
	ELDEventReq getUpdateStatusEventReq(long timestamp,PairedParams params)
	{
        ELDEventReq req = new ELDEventReq(timestamp,EventEnum.ERType.MAINTENANCE,EventEnum.ERCode.MAINTENANCE_UPDATE_STATUS_EVENT);
        req.updateParams(params);
        return req;
	}

	ELDEventReq getUserListReq(EventEnum.ERCode code,long timestamp)
    {
        ELDEventReq req = new ELDEventReq(timestamp,EventEnum.ERType.USER_LIST,code);
        return req;
    }

	ELDEventReq getCertificationReq(long ts)
	{
		// Certifications are always marked as entered by the driver.
		ELDEventReq req = new ELDEventReq(ts,EventEnum.ERType.DRIVER_CERTIFICATION_OF_RECORDS,EventEnum.ERCode.DRIVER_CERTIFICATE_1);
		req.origin = EventEnum.EROrigin.EDITED_OR_ENTERED_BY_THE_DRIVER;
		return req;
	}

	/**
	 * Passes timestamp 0 and only the type and code.
	 */
	ELDEventReq getLogInOutReq(boolean login)
	{
		EventEnum.ERType type = EventEnum.ERType.DRIVER_LOGIN_OUT_ACTIVITY;
		EventEnum.ERCode code;

		if (login)
			code = EventEnum.ERCode.DRIVER_LOGIN;
		else
			code = EventEnum.ERCode.DRIVER_LOGOUT;

		ELDEventReq req = new ELDEventReq(0,type,code);
		return req;
	}

	/**
	 * Power-up unless start is false, then shutdown; timestamp is 0.
	 */
	ELDEventReq getEngineReq(boolean start)
	{
		EventEnum.ERType type = EventEnum.ERType.ENGINE_POWER_UP_DOWN_ACTIVITY;
		EventEnum.ERCode code = EventEnum.ERCode.ENGINE_POWER_UP;

		if (!start)
			code = EventEnum.ERCode.ENGINE_SHUTDOWN;

		return new ELDEventReq(0,type, code);
	}

	/**
	 * Matches the upper-cased text by prefix, in the order AUTO, UN, OTH; anything else counts as
	 * driver-entered. For example, "unidentified" becomes "UNIDENTIFIED", matches "UN" and yields
	 * ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE.
	 */
	EventEnum.EROrigin getOrigin(String origin)
	{
		EventEnum.EROrigin e_origin = EventEnum.EROrigin.EDITED_OR_ENTERED_BY_THE_DRIVER;

		String ORIGIN = origin.toUpperCase();

		if (ORIGIN.startsWith("AUTO"))
		{
			  e_origin = EventEnum.EROrigin.AUTOMATICALLY_RECORDED;
		}
		else if (ORIGIN.startsWith("UN"))
		{
			e_origin = EventEnum.EROrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE;
		}
		else if (ORIGIN.startsWith("OTH"))
		{
			e_origin = EventEnum.EROrigin.EDIT_REQUESTED_BY_OTHER_AUTHENTICATED_USER;
		}
    
		return e_origin;
	}

	private boolean isYMOrPC(StatusEnum.CODE code)
	{
		return (code.isSubState(StatusEnum.SUB_STATE.YARD_MOVE) || code.isSubState(StatusEnum.SUB_STATE.PERSONAL_USE));
	}

	/**
	 * Always automatically recorded; the two strings are stored as extras for getNewEvent to read.
	 */
	ELDEventReq getDiagMalFuncReq(EventEnum.ERCode code, long timestamp, String diagMalFuncCode, String strCmvNum)
	{
		ELDEventReq req = new ELDEventReq(timestamp, EventEnum.ERType.MALFUNCTION_DATA_DIAGNOSTIC, code,getOrigin("AUTO"));
		req.addExtra("diagMalFuncCode",diagMalFuncCode);
		req.addExtra("cmvOrderNumber",strCmvNum);
		return req;
	}

	/**
	 * A yard-move or personal-use sub-state switches the type and sets the code, and an
	 * intermediate request then overrides both. Only a plain change looks up its code from the
	 * status name. For example, a yard-move status gives YARD_MOVE when not intermediate and
	 * INTERMEDIATE_LOG_REDUCED_LOC_PRECISION when intermediate.
	 */
	ELDEventReq getStatusReq(String new_status, String origin,boolean isIntermediate,long timestamp, StatusEnum.CODE status_code)
	{
		EventEnum.ERType type = EventEnum.ERType.CHANGE_DUTY_STATUS;
		EventEnum.ERCode code = null;

		EventEnum.EROrigin erOrigin = getOrigin(origin);
		if (status_code != null && isYMOrPC(status_code))
        {
			type = EventEnum.ERType.AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES;
			code = EventEnum.ERCode.AUTHORIZED_PERSONEL_USE;
			if (status_code.isSubState(StatusEnum.SUB_STATE.YARD_MOVE))
				code = EventEnum.ERCode.YARD_MOVE;
		}

		RuleUtil.d(TAG,"Origin:"+String.valueOf(erOrigin));

		if (isIntermediate)
		{
			type = EventEnum.ERType.INTERMEDIATE_LOG;
			code = EventEnum.ERCode.INTERMEDIATE_LOG_CONVENTIONAL_LOC_PRECISION;
			if (status_code != null && isYMOrPC(status_code))
				code = EventEnum.ERCode.INTERMEDIATE_LOG_REDUCED_LOC_PRECISION;
		}
		else
		{
			// Reached only when no yard-move or personal-use code was chosen above.
			if (code == null)
				code = EventEnum.getCodeByStatusName(new_status);
		}

		return new ELDEventReq(timestamp,type,code, erOrigin);
	}
}
