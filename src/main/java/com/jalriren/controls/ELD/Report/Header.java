/*
 * Builds the header segment of an ELD output file from user-list parts and a freshly built status
 * stamp. The parts are the user, up to two co-drivers, the CMV, the carrier, dispatch and the ELD
 * configuration. addListItem and removeListItem route incoming list events into those fields by
 * their event code. userHeaderGetter reads single header values for display, and turns a missing
 * part into text such as "VIN Null". toString(chkVal) rebuilds the stamp from the event data store
 * and writes every present part into one string in a fixed order. chkVal is passed along so the
 * lines can add their check values in that same order.
 */
package com.jalriren.controls.ELD.Report;

import com.jalriren.controls.ELD.DataDictionary.ELDIdentifier;
import com.jalriren.controls.ELD.DataDictionary.ELDRegistrationID;
import com.jalriren.controls.ELD.DataDictionary.EngineHours;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.LineDataCheckValue;
import com.jalriren.controls.ELD.DataDictionary.VehicleMiles;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.ELD.Report.listItem.CMV;
import com.jalriren.controls.ELD.Report.listItem.Carrier;
import com.jalriren.controls.ELD.Report.listItem.CoDriver;
import com.jalriren.controls.ELD.Report.listItem.Dispatch;
import com.jalriren.controls.ELD.Report.listItem.ELDCfg;
import com.jalriren.controls.ELD.Report.listItem.HeaderStamp;
import com.jalriren.controls.ELD.Report.listItem.User;
import com.jalriren.controls.constant.ELD;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;

public class Header extends ELDEvent
{
    /**
     * Replaced by a new stamp on every toString call, so values read through userHeaderGetter
     * reflect the last report that was built.
     */
    public HeaderStamp headerStamp;

    public CoDriver coDriver = new CoDriver();
    /**
     * Second co-driver slot; only addCoDriver fills it, and only with items flagged isCoCo.
     */
    public CoDriver coCoDriver;

    public User user;
    public CMV cmv;
    public Carrier carrier = new Carrier();
    public Dispatch dispatch = new Dispatch();
    public ELDCfg eldCfg;

    //Line check values of the user and CMV header lines
    public LineDataCheckValue lChkUsr;
    public LineDataCheckValue lChkCmv;

    /**
     * Returns the first co-driver slot whose name differs, ignoring case, from the user's full
     * name, checking coDriver before coCoDriver. If both slots match or are empty it returns null.
     * A null user makes isSameUser throw NullPointerException, which userHeaderGetter catches.
     */
    private CoDriver getCoDriverByUser()
    {
        return (null != coDriver)&& !coDriver.isSameUser(user)
                ? coDriver
                : (null != coCoDriver) && !coCoDriver.isSameUser(user)
                ? coCoDriver
                : null;
    }

    /**
     * Empty string rather than null when no co-driver differs from the user.
     */
    private String getCoDriverID()
    {
        CoDriver coDr = getCoDriverByUser();
        return (null == coDr)
                ? ""
                : coDr.getELDUserId();
    }

    private String getCoDriverName()
    {
        CoDriver coDr = getCoDriverByUser();
        return (null == coDr)
                ? ""
                : coDr.getUserName();
    }

    /**
     * Any null on the path to a value, such as a null cmv for VIN, is caught below and turned into
     * a marker string. A field with no case here returns null.
     */
    public String userHeaderGetter(EventEnum.HEADER_FIELDS field)
    {
        String ret = null;

        try
        {
            switch (field)
            {
                case DDI:
                    ret = headerStamp.diagEventStatus.boolGetter();
                    break;
                case ELD_MALID:
                    ret = headerStamp.malFuncStatus.boolGetter();
                    break;
                case CUR_LOC:
                    ret = headerStamp.locGetter();
                    break;
                case ELD_ID:
                    ret = eldCfg.eldId.toString();
                    break;
                case ELD_MANU:
                    ret = ELD.ELDProvider;
                    break;
                case LICENSE_NUM:
                    ret = user.dlNum.toString();
                    break;
                case LICENSE_ST:
                    ret = user.dlSt.toString();
                    break;
                case SHIPPING_ID:
                    ret = dispatch.docNum.toString();
                    break;
                case EXAMPT_ST:
                    ret = dispatch.exmpCfg.userString();
                    break;
                case DR_NAME:
                    ret = user.fullNameGetter();
                    break;
                case CARRIER:
                    ret = this.carrier.name.toString();
                    break;
                case USDOT:
                    ret = this.carrier.usdot.toString();
                    break;
                case VIN:
                    ret = cmv.vin.toString();
                    break;
                case TRUCK_ID:
                    ret = cmv.pwrNum.toString();
                    break;
                case TRAILER_ID:
                    ret = cmv.trNums.toString();
                    break;
                case DR_ID:
                    ret = user.eldUsr.toString();
                    break;
                case COMM:
                    ret = eldCfg.comm.toString();
                    break;
                case CO_DR_ID:
                    ret = getCoDriverID();
                    break;
                case CO_DR_NAME:
                    ret = getCoDriverName();
                    break;
            }
        }
        catch (NullPointerException e)
        {
            RuleUtil.exception("Header","userHeaderGetter",e);
            // Uses the enum constant's name, so a missing CMV gives "VIN Null" and a missing user
            // gives "DR_NAME Null".
            ret = field + " Null";
        }

        return ret;
    }

    public void setCarrierTimeZoneOffset(int tzOff)
    {
        // Creates a default carrier when none is held, so the offset is never lost.
        if (null != carrier)
        {
            carrier.setTimeZoneOffset(tzOff);
        }
        else
        {
            carrier = new Carrier();
            carrier.setTimeZoneOffset(tzOff);
        }
    }

    /**
     * Returns null when there is no configuration or comment, whereas userHeaderGetter's COMM case
     * returns "COMM Null".
     */
    public String commentGetter()
    {
        return (null != this.eldCfg && null != this.eldCfg.comm)
                ? this.eldCfg.comm.toString()
                : null;
    }

    /**
     * Returns 1 when the item fills an empty slot. Returns 0 when its data is copied into the
     * existing slot object, which keeps that object's identity.
     */
    private int addCoDriver(CoDriver item)
    {
        int ret = 0;

        if (item.isCoCo())
        {
            if (null == coCoDriver)
            {
                coCoDriver = item;
                ret = 1;
            }
            else
            {
                coCoDriver.copy(item);
            }
        }
        else
        {
            if (null == coDriver)
            {
                coDriver = item;
                ret = 1;
            }
            else
            {
                coDriver.copy(item);
            }
        }
        return ret;
    }

    /**
     * Each code is tested on its own. Carrier and dispatch are replaced outright, while an
     * existing eldCfg is updated in place. Only a co-driver can make the result 1.
     */
    public int addListItem(ELDEvent item)
    {
        int ret = 0;

        if (item.code == EventEnum.ERCode.USER_LIST_CARRIER)
        {
            carrier = (Carrier) item;
        }

        if (item.code == EventEnum.ERCode.USER_LIST_CO_DRIVER)
        {
            ret = addCoDriver((CoDriver) item);
        }

        if (item.code == EventEnum.ERCode.USER_LIST_ELD_CFG)
        {
            if (null != eldCfg)
            {
                eldCfg.copy(item);
            }
            else
            {
                eldCfg = (ELDCfg) item;
            }
        }

        if (item.code == EventEnum.ERCode.USER_LIST_DISPATCH)
        {
            dispatch = (Dispatch) item;
        }
        return ret;
    }

    public void removeListItem(ELDEvent item)
    {
        // Clears both co-driver slots whichever co-driver is removed. toString then writes a
        // default co-driver line.
        if (item.code == EventEnum.ERCode.USER_LIST_CO_DRIVER)
        {
            coCoDriver = null;
            coDriver = null;
        }
    }

    /**
     * Skips absent parts, so a missing part produces no line and no check value.
     */
    private <E extends ELDEvent> void appendSBCheckNull(StringBuilder sb, E item, ArrayList<Integer> chkVal)
    {
        if (null != item)
        {
            sb.append(item.toString(chkVal));
        }
    }

    /**
     * The append order below fixes both the line order and the order of entries added to chkVal.
     */
    @Override
    public String toString(ArrayList<Integer> chkVal)
    {
        StringBuilder sbUsr = new StringBuilder();

        // Engine hours and miles are seeded before the event data store updates the stamp, so the
        // stamp has values even if the store leaves them unset.
        headerStamp = new HeaderStamp();
        headerStamp.tEnHr = new EngineHours(3600);
        headerStamp.tViMl = new VehicleMiles(3219L);
        EventRecorder.eventDataStore.updateEventData(headerStamp);

        //Get Latest Status
        RuleUtil.now("Update DDMalfunction...");
        // Loads the malfunction and diagnostic status that the DDI and ELD_MALID getters read.
        EventRecorder.eventDataStore.updateDDMalStatus(headerStamp);

        Singleton.getInstance();

        if(user != null){
            lChkUsr = user.headerOutput(sbUsr);
            chkVal.add(lChkUsr.chkValue());
        }

        // Guarantees that a co-driver line is always written; the default one carries the "UNK"
        // placeholders from CoDriver's constructor.
        if(coDriver == null){
            coDriver = new CoDriver();
        }

        appendSBCheckNull(sbUsr,coDriver,chkVal);

        if(cmv != null){
            lChkCmv = cmv.headerOutput(sbUsr);
            chkVal.add(lChkCmv.chkValue());
        }
        appendSBCheckNull(sbUsr,carrier,chkVal);
        appendSBCheckNull(sbUsr,dispatch,chkVal);
        appendSBCheckNull(sbUsr,headerStamp,chkVal);

        //SOLLARIA devices use fixed identifier and registration id
        if (Singleton.getInstance().isELDOSIX && null != eldCfg)
        {
            eldCfg.eldId = new ELDIdentifier(ELD.SOLLARIA_ELDIdentifer);
            eldCfg.regId = new ELDRegistrationID(ELD.SOLLARIA_ELDRegistrationID);
        }

        appendSBCheckNull(sbUsr,eldCfg,chkVal);

        return sbUsr.toString();
    }
}
