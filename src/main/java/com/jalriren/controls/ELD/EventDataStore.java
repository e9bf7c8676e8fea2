/*
 * Keeps the current value of each data element an ELD event is stamped with and copies those
 * values into events. The values are position, totals, accumulated values, indicator flags and
 * user and CMV indices. Values arrive through updateELDStamp, the typed update methods and the
 * indicator setters. updateEventData then writes them into an event, either into element objects
 * the event already holds or by reflection into fields named like the store's own. Engine start
 * and stop drive a timer whose elapsed time is added to tEnHr, and each Accumulator reports change
 * since its start. The constructor runs initBoolData last, so the malSt and ddSt it creates are
 * the ones kept.
 */
package com.jalriren.controls.ELD;

import com.jalriren.controls.ELD.DataDictionary.CMVPowerUnitNumber;
import com.jalriren.controls.ELD.DataDictionary.DataDiagnosticEventIndicatorStatus;
import com.jalriren.controls.ELD.DataDictionary.DataElement;
import com.jalriren.controls.ELD.DataDictionary.DataElementBoolean;
import com.jalriren.controls.ELD.DataDictionary.DataElementNumber;
import com.jalriren.controls.ELD.DataDictionary.DataElementString;
import com.jalriren.controls.ELD.DataDictionary.DistanceSinceLastValidCoordinates;
import com.jalriren.controls.ELD.DataDictionary.ELDUserName;
import com.jalriren.controls.ELD.DataDictionary.EngineHours;
import com.jalriren.controls.ELD.DataDictionary.Latitude;
import com.jalriren.controls.ELD.DataDictionary.Longitude;
import com.jalriren.controls.ELD.DataDictionary.MalfunctionIndicatorStatus;
import com.jalriren.controls.ELD.DataDictionary.OrderNumber;
import com.jalriren.controls.ELD.DataDictionary.VehicleMiles;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Report.ELDStamp;
import com.jalriren.controls.ELD.Report.listItem.HeaderStamp;
import com.jalriren.controls.ELD.malFunc.DiagEventStatus;
import com.jalriren.controls.ELD.malFunc.MalFuncStatus;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.lang.reflect.Field;

public class EventDataStore
{
    final static String TAG = EventDataStore.class.getName();

    /**
     * engineStatus starts as UNK, so the first onEngineStart and the first onEngineStop both pass
     * their guards.
     */
    enum EngineStatus {UNK, POWER_UP, SHUT_DOWN}
 
    public DataElementBoolean inMotion;

    public OrderNumber cmvIdx;
    public OrderNumber usrIdx;
    public Latitude    lat;
    public Longitude   lng;

    public EngineHours tEnHr;
    public VehicleMiles tViMl;
    private Accumulator<EngineHours> tEnHrAcmlt;
    private Accumulator<VehicleMiles> viMlAcmlt;

    public CMVPowerUnitNumber  	     cmvNum;

    private MalfunctionIndicatorStatus malSt;
    private DataDiagnosticEventIndicatorStatus ddSt;

    private DiagEventStatus diagEventStatus;
    private MalFuncStatus malFuncStatus;

    public  ELDUserName           eldUserName;

    public  DistanceSinceLastValidCoordinates distVaCo;
    public  EngineHours acEnHr;
    public  VehicleMiles acViMl;

    /**
     * enHrAcmlt pairs with tEnHr and viMlAcmlt with tViMl; each stores the value seen at its start
     * and later reports the difference from it.
     */
    private Accumulator<EngineHours>         enHrAcmlt;
    private EngineStatus engineStatus = EngineStatus.UNK;
    /**
     * Restarted after every read in updateEngineHours, so each reading covers only the time since
     * the previous one.
     */
    SimplePollingTimer engineCycleTimer = new SimplePollingTimer();

    /**
     * Returned by reference from getEldStampRef, so callers can fill it in place;
     * updateELDStamp(null) then reloads the elements from it.
     */
    private ELDStamp eldStamp = new ELDStamp();

    private void initStrData()
    {
        eldUserName    =  new ELDUserName("UNK");
        cmvNum  = new CMVPowerUnitNumber("UNK");
    }

    /**
     * The field keeps its own MalFuncStatus instance; the argument is passed to that instance's
     * copy method rather than stored.
     */
    public void setMalFuncIndicator(boolean set, MalFuncStatus malFuncStatus)
    {
        malSt.setValue(set);
        this.malFuncStatus.copy(malFuncStatus);
    }

    public boolean malFuncIndicatorGetter()
    {
        return malSt.value;
    }

	public String malFuncDescGetter()
	{
		return malFuncStatus.fullDescGetter();
	}

    public void setDDIndicator(boolean set, DiagEventStatus diagEventStatus)
    {
        ddSt.setValue(set);
        this.diagEventStatus.copy(diagEventStatus);
    }

    public boolean diagEventIndicatorGetter()
    {
        return ddSt.value;
    }

	public String diagEventDescGetter()
	{
		return diagEventStatus.fullDescGetter();
	}

    /**
     * Creates every numeric element and both status objects; lat, lng and the totals start from
     * their types' no-argument constructors.
     */
    private void initNumData()
    {
        tEnHr     = new EngineHours();
        acEnHr    = new EngineHours();
        enHrAcmlt = new Accumulator<>();

        tViMl     = new VehicleMiles();
        acViMl    = new VehicleMiles();
        viMlAcmlt = new Accumulator<VehicleMiles>();

        lat = new Latitude();
        lng = new Longitude();

        distVaCo = new DistanceSinceLastValidCoordinates();

        malSt    = new MalfunctionIndicatorStatus();
        ddSt     = new DataDiagnosticEventIndicatorStatus();

        // CMV index starts at 1 while the user index starts at 0.
        cmvIdx = new OrderNumber(1); // starts with 1 ...
        usrIdx = new OrderNumber(0);

		diagEventStatus = new DiagEventStatus();
		malFuncStatus = new MalFuncStatus();
    }

    void initBoolData()
    {
        malSt    = new MalfunctionIndicatorStatus();
        ddSt     = new DataDiagnosticEventIndicatorStatus();
        inMotion = new DataElementBoolean();
    }

    EventDataStore()
    {
        initStrData();
        initNumData();
        initBoolData();
    }

    /**
     * Folds running engine time into tEnHr first, so the accumulated values include it. With
     * timestamp 0, an accumulator that has not started is started from the current total and
     * writes 0 to its destination. Otherwise updateDest replaces the zero with the current UTC
     * time.
     */
    private void updateAccumlated()
    {
        updateEngineHours();
        long timestamp = 0;
        enHrAcmlt.updateDest(timestamp,tEnHr, acEnHr);
        viMlAcmlt.updateDest(timestamp,tViMl, acViMl);
    }

    /**
     * Acts only when the engine is not already POWER_UP, so a repeated power-up neither resets the
     * accumulator baselines nor restarts the timer. A timestamp of 0 means the current UTC time in
     * milliseconds.
     */
    public void onEngineStart( long timestamp)
    {
        if (engineStatus != EngineStatus.POWER_UP)
        {
            if (timestamp == 0)
                timestamp = TimeUtl.getUTCTimeMSec();;

            enHrAcmlt.start(timestamp, tEnHr);
            viMlAcmlt.start(timestamp, tViMl);
            engineStatus = EngineStatus.POWER_UP;
            engineCycleTimer.start();
        }
    }

    /**
     * Only while POWER_UP, adds the timer's elapsed value to tEnHr and restarts the timer. If the
     * timer reports 30, tEnHr grows by 30 and the next call adds only what elapsed after this one.
     */
    private void updateEngineHours()
    {
        if (engineStatus ==  EngineStatus.POWER_UP)
        {
            int engine_delta = engineCycleTimer.getTimeElapsed();
            tEnHr.addValueBy(engine_delta);
            engineCycleTimer.start();
        }
    }

    /**
     * Flushes the last running interval into tEnHr before stopping the timer; the guard makes a
     * second stop do nothing.
     */
    public void onEngineStop(long timestamp)
    {
        if (engineStatus != EngineStatus.SHUT_DOWN)
        {
            updateEngineHours();
            engineStatus = EngineStatus.SHUT_DOWN;
            engineCycleTimer.stop();
        }
    }

    /**
     * Hands the store's malfunction and diagnostic status objects to the header stamp's status
     * objects through their copy methods.
     */
    public void updateDDMalStatus(HeaderStamp headerStamp)
    {
		headerStamp.malFuncStatus.copy(malFuncStatus);
		headerStamp.diagEventStatus.copy(diagEventStatus);
    }

    /**
     * Only events whose happenedRecently is true are written. tEnHr and tViMl go into element
     * objects the event already holds, and lat and lng are set as new objects by field name.
     * Events whose type is status-like also get the accumulated values, the distance, both
     * indicators and both indices. Other events only produce a debug log.
     */
    public <T extends ELDEvent>void updateEventData(T event)
    {

        if (event.happenedRecently())
        {
            updateEventField(event, event.tEnHr, tEnHr, "tEnHr");
            updateEventField(event, event.tViMl, tViMl, "tViMl");
            updateEventField(event, null, lat, "lat");
            updateEventField(event, null, lng, "lng");

            if (event.type != null)
            {
                if (event.type.isLikeStatusEvent())
                {
                    updateEventField(event, null, acEnHr, "acEnHr");
                    updateEventField(event, null, acViMl, "acViMl");
                    updateEventField(event, null, distVaCo, "distVaCo");
                    updateEventField(event, null, malSt, "malSt");
                    updateEventField(event, null, ddSt, "ddSt");
                    updateEventField(event, null, cmvIdx, "cmvIdx");
                    updateEventField(event, null, usrIdx, "usrIdx");
                }
            }
        }
        else
            RuleUtil.d(TAG, "It should update stamp with other data!!!");
    }


    /**
     * Joins the string forms of lat, lng, cmvNum and eldUserName with no separator.
     */
    String getExtraEventChkValStr()
    {
        return (lat.toString()+lng.toString()+cmvNum.toString()+eldUserName.toString());
    }

    /**
     * A non-null e_field only has its value overwritten. With null, f_name must name a field
     * declared on the event's own class or its direct superclass; a missing field is logged and
     * leaves the event unchanged. numVar's class needs a no-argument constructor for newInstance.
     */
    private <T extends ELDEvent, F extends DataElement> void updateEventField(T event, F e_field, F numVar, String f_name)
    {
        if (e_field != null)
            e_field.setValue(numVar.value);
        else
        {
            // fresh copy of the value, set on the event field by name (own class, then superclass)
            F new_data = null;
            try
            {
                new_data = (F) numVar.getClass().newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            new_data.setValue(numVar.value);

            Field f = null;
            try
            {
                f = event.getClass().getDeclaredField(f_name);
            }
            catch (NoSuchFieldException e)
            {
                try {
                    f = event.getClass().getSuperclass().getDeclaredField(f_name);
                }
                catch (NoSuchFieldException n_f1) {
                    RuleUtil.exception(TAG, "updateEventField", n_f1);
                }
            }
            if (f != null)
            {
                try
                {
                    // The event classes live in another package and setAccessible is not called,
                    // so only public fields can be set here; any other field raises
                    // IllegalAccessException, which is logged.
                    f.set(event, new_data);
                }
                catch (IllegalAccessException i_e)
                {
                    RuleUtil.exception(TAG, "updateEventField", i_e);
                }
            }
        }
    }

    private <T extends DataElementString> void updateDEStringData(T strdata,String new_val)
    {
		strdata.setValue(new_val);
    }

    private <T extends DataElementNumber> void updateDENumberData(T numdata, Number new_val)
    {
        numdata.setValue(new_val);
    }

    /**
     * Only ED_ELD_USER_NAME has a case; any other value leaves the store unchanged.
     */
    public  void updateStringData(EDStringEnum strId, String new_val)
    {
        switch (strId)
        {
            case ED_ELD_USER_NAME :
                updateDEStringData(eldUserName, new_val);
                break;
        }
    }

    /**
     * The order-number values have no case here; the indices change through updateCmvIdx and
     * updateUsrIdx instead.
     */
    private  void updateNumberData(EDNumberEnum numId, Number new_val)
    {
        switch (numId)
        {
            case ED_TOTAL_ENGINE_HOUR :
                updateDENumberData(tEnHr, new_val);
                break;

            case ED_TOTAL_VEHICLE_MILES :
                updateDENumberData(tViMl, new_val);
                break;

            case ED_LATITUDE :
                updateDENumberData(lat, new_val);
                RuleUtil.d("EventRec", "update lat to:"+String.valueOf(lat.value));
                break;

            case ED_LONGITUTDE :
                updateDENumberData(lng, new_val);
                break;

            case ED_ACCUMULATED_ENGINE_HOUR :
                updateDENumberData(acEnHr, new_val);
                break;

            case ED_ACCUMULATED_VEHICLE_MILES :
                updateDENumberData(acViMl, new_val);
                break;

            case ED_DISTANCE_DELTA :
                updateDENumberData(distVaCo, new_val);
                break;
        }
    }

    public ELDStamp getEldStampRef()
    {
        return eldStamp;
    }

    /**
     * Copies every stamp field into its element, lat through inMotion; passing null reapplies the
     * store's own stamp.
     */
    void updateELDStamp(ELDStamp new_stamp)
    {
        if (new_stamp ==  null)
            new_stamp = eldStamp;

        lat.setValue(new_stamp.lat);
        lng.setValue(new_stamp.lng);
        tEnHr.setValue(new_stamp.totalEnSec);
        tViMl.setValue(new_stamp.totalMeters);
        acEnHr.setValue(new_stamp.accumEnSec);
        acViMl.setValue(new_stamp.accumMeters);
        distVaCo.setValue(new_stamp.maxDistChangeMeters);
        inMotion.setValue(new_stamp.inMotion);
        RuleUtil.t(TAG," - EventDataSTore acE:"+acEnHr.toString());
    }

    boolean isInMotion()
    {
        return inMotion.value;
    }

    void updateUsrIdx(int new_idx)
    {
        usrIdx.setValue(new_idx);
    }

    /**
     * Reads the index value through intValue.
     */
    int usrIdxGetter()
    {
        return usrIdx.value.intValue();
    }

    void updateCmvIdx(int new_idx)
    {
        cmvIdx.setValue(new_idx);
    }

    public enum EDStringEnum {ED_ELD_USER_NAME, ED_CMV_POWER_UNIT_NUMBER}
    public enum EDNumberEnum {ED_TOTAL_ENGINE_HOUR, ED_ACCUMULATED_ENGINE_HOUR, ED_TOTAL_VEHICLE_MILES, ED_ACCUMULATED_VEHICLE_MILES, ED_LATITUDE, ED_LONGITUTDE, ED_DISTANCE_DELTA, ED_CMV_ORDER_NUMBER, ED_USER_ORDER_NUMBER}
    public enum EDBoolEnum {ED_MALFUNCTION_STATUS, ED_DATA_DIAGNOSTIC_STATUS, ED_IN_MOTION}

    /**
     * Measures how far a numeric element has moved since start was called. tsStart of 0 marks an
     * accumulator that has not started.
     */
    protected class Accumulator<T extends DataElementNumber>
    {
        long tsStart;
        long tsLast;
        T dataStart;
        T dataLast;
        T dataAccu;

        Accumulator()
        {
        }

        /**
         * Element objects are created once, lazily, with data's runtime class and reused after
         * that. Each start resets both baselines to data's value and the accumulated value to 0.
         */
        void start(long ts, T data)
        {
            tsStart = ts;
            tsLast  = ts;
            try
            {
                if (dataStart == null)
                    dataStart = (T) data.getClass().newInstance();

                if (dataLast == null)
                    dataLast = (T) data.getClass().newInstance();

                dataStart.setValue(data.value);
                dataLast.setValue(data.value);

                if (dataAccu == null)
                    dataAccu = (T) data.getClass().newInstance();

                dataAccu.setValue(0);
            }
            catch (Exception il_e)
            {
                il_e.printStackTrace();
            }
        }

        /**
         * An accumulator that has not started is started from data_now, and dest is set to 0.
         * Otherwise the result is data_now minus the start value. For example, start 1000 and now
         * 1250 give 250, which goes to dataAccu, to dest and to the caller.
         */
        int updateDest(long ts, T data_now, T dest)
        {
            int ret = 0;
            if (tsStart == 0)
            {
                start(ts, data_now);
                if (dest != null)
                {
                    dest.setValue(0);
                }
            }
            else
            {
                // Both values are cut to int before subtracting, so 1000.7 and 1250.2 give 250.
                ret = data_now.value.intValue() - dataStart.value.intValue();
                tsLast = ts;
                if (tsLast == 0)
                    tsLast = TimeUtl.getUTCTimeMSec();
                dataLast.setValue(data_now.value);
                dataAccu.setValue(ret);
                if (dest != null)
                        dest.setValue(ret);
            }
            return ret;
        }
    }

}
