/*
 * Holds one duty-status change record and turns it into a report line. The constructors fill in
 * type CHANGE_DUTY_STATUS, the given code and the timestamp through the parent's
 * initWithTypeCodeTimestamp. baseLineStr then writes the shared fields and picks the tail by
 * whether the user index marks an unidentified driver. updateStatusAnnotationOrLocDesc applies
 * later edits from a string-keyed map and optional stamp data, and copy takes the status, text
 * fields and coordinates from another event.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.CommentAnnotation;
import com.jalriren.controls.ELD.DataDictionary.DataDiagnosticEventIndicatorStatus;
import com.jalriren.controls.ELD.DataDictionary.DistanceSinceLastValidCoordinates;
import com.jalriren.controls.ELD.DataDictionary.DriverLocationDescription;
import com.jalriren.controls.ELD.DataDictionary.EngineHours;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.GeoLocation;
import com.jalriren.controls.ELD.DataDictionary.Latitude;
import com.jalriren.controls.ELD.DataDictionary.Longitude;
import com.jalriren.controls.ELD.DataDictionary.MalfunctionIndicatorStatus;
import com.jalriren.controls.ELD.DataDictionary.OrderNumber;
import com.jalriren.controls.ELD.DataDictionary.VehicleMiles;
import com.jalriren.controls.ELD.check.GeoConversion;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ELDStatusEvent  extends ELDEvent{
	/**
	 * Creates the history list only when it is absent, so calling it again keeps existing entries.
	 */
	private void initHistory(){
		if(history==null)
			history=new ArrayList<ELDStatusEvent>();
	}
	public EventEnum.ERStatus eSts;					//EventStatus
	public OrderNumber usrIdx;
	public MalfunctionIndicatorStatus malSt;
	public DataDiagnosticEventIndicatorStatus ddSt;
	public Latitude lat;
	public Longitude lng;
	/**
	 * Never null after construction, because every constructor, including the implicit super call
	 * made by subclasses, runs initHistory.
	 */
	public ArrayList<ELDStatusEvent> history;
	public CommentAnnotation coAn;
	public DriverLocationDescription locDsp;
	public GeoLocation geoLocation;
	public OrderNumber cmvIdx;

	public EngineHours acEnHr;				//accumulated engine hours at reference point
	public VehicleMiles acViMl;				//accumulated vehicle miles at reference point
	public DistanceSinceLastValidCoordinates distVaCo;		//Distance Delta
	public String eventTime, eventDate;

	/**
	 * Defaults to off-duty with timestamp 0; unlike the other constructors it does not set eSts or
	 * origin here.
	 */
	public ELDStatusEvent(){
		initHistory();
		initWithTypeCodeTimestamp( EventEnum.ERType.CHANGE_DUTY_STATUS, EventEnum.ERCode.STATUS_OFF_DUTY, 0  );
	}
	/**
	 * Automatic recording is the assumed origin; the three-argument form lets the caller choose
	 * it.
	 */
	public ELDStatusEvent(EventEnum.ERCode status_code, long timestamp){
		eSts=EventEnum.ERStatus.ACTIVE;
		origin=EventEnum.EROrigin.AUTOMATICALLY_RECORDED;
		initHistory();
		initWithTypeCodeTimestamp( EventEnum.ERType.CHANGE_DUTY_STATUS, status_code, timestamp  );
	}
	public ELDStatusEvent(EventEnum.ERCode status_code, long timestamp, EventEnum.EROrigin ori){
		eSts=EventEnum.ERStatus.ACTIVE;
		origin=ori;
		initHistory();
		initWithTypeCodeTimestamp( EventEnum.ERType.CHANGE_DUTY_STATUS, status_code, timestamp  );
	}
	@Override
	String userStringLoc(){		//location text for the report: description, else looked up from coordinates
		String user_str_loc;

		if(locDsp!=null)
			user_str_loc=locDsp.toString();
		else {
			GeoConversion geoconv=SingletonCoordinator.geoConverterGetter();
			// A missing latitude, longitude or registered converter each falls back to "unk".
			if(lat!=null&&lng!=null&& geoconv !=null )
				user_str_loc=geoconv.getLocDespByLatLng(lat.getDouble(), lng.getDouble());
			else
				user_str_loc="unk";
		}
		return user_str_loc;
	}

	@Override
	public String baseLineStr(){ String output_line;
		//event;
		output_line= concatStrs(
				objToStr(seqId), objToStr(eSts), objToStr(origin),
				objToStr(type), objToStr(code),
				strDateTime(),
				objToStr(acViMl), objToStr(acEnHr),
				objToStr(lat), objToStr(lng),
				objToStr(distVaCo),		//distance since last valid coordinates
				objToStr(cmvIdx) );

		// forUnidentifiedDriverIsTrue runs first because it replaces a null usrIdx with index 0,
		// and both branches below dereference usrIdx in their log calls.
		if(!forUnidentifiedDriverIsTrue() ) {
			RuleUtil.d("EventRec", "StatusEvent, add useridx:"+usrIdx.value.intValue());
			// Identified drivers add the user index and the diagnostic status; the unidentified
			// form drops both and keeps only the malfunction status and the check value.
			output_line+=concatStrs( objToStr(usrIdx),objToStr(malSt),objToStr(ddSt),objToStr(eChkVal) );
		}else{
			RuleUtil.d("EventRec", "UnIdentified StatusEvent useridx:"+usrIdx.value.intValue());
			output_line+=concatStrs( objToStr(malSt),objToStr(eChkVal) );
		}

		return output_line;
	}
	/**
	 * An index below 1 means unidentified: 0 or -3 return true and 2 returns false. A null index
	 * is replaced by 0 as a side effect, so afterwards usrIdx is never null.
	 */
	public boolean forUnidentifiedDriverIsTrue(){
		boolean unidentified=false;
		if(usrIdx==null){
			usrIdx=new OrderNumber(0);
			unidentified=true;
		}
		else if(usrIdx.value.intValue()<1)
			unidentified=true;
		return unidentified;
	}
	public void updateStatusAnnotationOrLocDesc(HashMap<String,Object> update_map, StampData stamp_data){
		String annotation, loc_desp;

		// Every key is optional, and each value is cast, so it must be a String (a Long for the
		// timestamp) or a ClassCastException is thrown.
		annotation=(String)update_map.get( "eventComm" );
		if(annotation!=null)
			coAn=(CommentAnnotation)updateStringDataElement(coAn,annotation, CommentAnnotation.class );

		loc_desp=(String)update_map.get("eventLocDesp");
		// Entering a location description replaces the coordinates with the manual special
		// markers, so lat and lng must already exist.
		if(loc_desp!=null) {
			locDsp=(DriverLocationDescription)updateStringDataElement(locDsp,loc_desp, DriverLocationDescription.class);
			lat.setValue(Latitude.LAT_SPECIAL.LAT_MANUAL.val);	//SPECIAL
			lng.setValue(Longitude.LNG_SPECIAL.LNG_MANUAL.val);
		}

		String status=(String)update_map.get("eventName" );
		// The status name is mapped back to an event code.
		if(status!=null)
			code=EventEnum.getCodeByStatusName(status);

		//update timestamp
		Long timestamp=(Long)update_map.get( "eventTimstamp" );
		// dt.recalTimeStr is called right after the setter so that it stays in step with the new
		// timestamp.
		if(timestamp!=null){
			RuleUtil.d("ELDEventLog","try to change timestamp from:"+timestampGetter()+" to:"+timestamp);
			timestampSetter(timestamp);
			dt.recalTimeStr();
		}
		else
			RuleUtil.d("ELDEventLog","when to update event, timestamp null");

		//update mileage and location
		if(stamp_data!=null){
			// Stamp data overwrites the coordinates, the distance delta and both the accumulated
			// and total engine hours and mileage. Because this runs last, it also replaces any
			// manual location markers set above.
			RuleUtil.d(TAG,"It can also update location/mileage info");
			lat.setValue(stamp_data.locationData.lat);
			lng.setValue(stamp_data.locationData.lng);
			distVaCo.setValue(stamp_data.locationData.maxDistDelta);
			acEnHr.setValue(stamp_data.obdTimedData.accuEngineHourSec);
			acViMl.setValue(stamp_data.obdTimedData.accuMileageMeter);
			tEnHr.setValue(stamp_data.obdTimedData.totalEngineHourSec);
			tViMl.setValue(stamp_data.obdTimedData.totalMileageMeter);
		}

	}
	/**
	 * True when either text field holds a non-empty value.
	 */
	public boolean hasAnnotationOrLocDescp(){
		return (coAn!=null&&!coAn.strIsEmpty())||(locDsp!=null&& !locDsp.strIsEmpty());
	}
	public String annotationReportLine(String eld_usr_name, String date, String time){
		return buildLineOutput(seqId, eld_usr_name, coAn,
				date, time, locDsp);
	}
	/**
	 * The comment and location text are rebuilt from their strings, but lat and lng are assigned
	 * by reference. Both events then share the same coordinate objects, so a later setValue on one
	 * shows in the other.
	 */
	public void copy(ELDStatusEvent e){
		super.copy(e);
		this.eSts=e.eSts;
		if(e.coAn!=null)
			this.coAn=new CommentAnnotation(e.coAn.toString());
		if(e.locDsp!=null)
			this.locDsp=new DriverLocationDescription(e.locDsp.toString());
		this.lat=e.lat;
		this.lng=e.lng;
	}
	public void statusActive(){
		this.eSts=EventEnum.ERStatus.ACTIVE;
	}
	public void statusInactiveChanged(){
		this.eSts=EventEnum.ERStatus.INACTIVE_CHANGED;
	}
	public void originEditByDriver(){
		origin=EventEnum.EROrigin.EDITED_OR_ENTERED_BY_THE_DRIVER;
	}

	/**
	 * Appends the event status to the parent's debug output.
	 */
	@Override
	public void
	debug(String tag){
		super.debug(tag);
		RuleUtil.d(tag,"status:"+eSts);
	}
}
