/*
 * Represents a co-driver entry of the user list, holding full, first and last name plus the ELD
 * user name. The first and last names are derived from the full name at construction. The isCoCo
 * flag decides which Header slot the entry fills. copy, isEqual and isSameUser let Header merge
 * entries and pick the co-driver that is not the current user. baseLineStr writes last name, first
 * name and ELD user name.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.ELDUserName;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.FirstName;
import com.jalriren.controls.ELD.DataDictionary.FullName;
import com.jalriren.controls.ELD.DataDictionary.LastName;
import com.jalriren.controls.ELD.Event.ELDEvent;

/**
 * CoDriver item for header
 */
public class CoDriver extends ELDEvent
{
    public FullName name;
    public FirstName fName;
    public LastName lName;

    public ELDUserName elUsr;
    /**
     * Read by Header.addCoDriver: true routes the entry to coCoDriver, false to coDriver.
     */
    private boolean isCoCo;
    private String partnerPID;

    public CoDriver()
    {
        this.initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_CO_DRIVER,(long)0);
        // "UNK UNK" is split by FullName's getters, so first and last names are both derived from
        // it.
        this.name = new FullName("UNK UNK");
        this.fName = new FirstName(this.name.firstNameGetter());
        this.lName = new LastName(this.name.lastNameGetter());
        this.elUsr = new ELDUserName("UNK");
    }

    /**
     * Leaves elUsr null until setELDUserName runs, so getELDUserId would throw before then.
     */
    public CoDriver(String name, long timestamp)
    {
        this.initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_CO_DRIVER, timestamp);
        this.name = new FullName(name);
        this.fName = new FirstName(this.name.firstNameGetter());
        this.lName = new LastName(this.name.lastNameGetter());
    }

    public boolean isCoCo()
    {
        return isCoCo;
    }

    public void setIsCoCo(boolean isCoCo)
    {
        this.isCoCo = isCoCo;
    }

    /**
     * Updates the existing element in place, or creates one if the second constructor left it
     * null.
     */
    public void setELDUserName(String ELD_user_name)
    {
        if (null == this.elUsr)
        {
            this.elUsr = new ELDUserName(ELD_user_name);
        }
        else
        {
            this.elUsr.setValue(ELD_user_name);
        }
    }

    public void setPartnerPID(String personId)
    {
        this.partnerPID = personId;
    }

    /**
     * Shares element references and does not copy isCoCo or partnerPID.
     */
    public void copy(CoDriver another)
    {
        this.name = another.name;
        this.lName = another.lName;
        this.fName = another.fName;
        this.elUsr = another.elUsr;
    }

    @Override
    public CoDriver clone()
    {
        CoDriver new_co_driver = new CoDriver();
        new_co_driver.copy(this);
        return new_co_driver;
    }

    /**
     * Case-insensitive match on full name and ELD user name; any null field is caught and yields
     * false.
     */
    public boolean isEqual(CoDriver co)
    {
        try
        {
            return null != co && this.name.equalsIgnoreCase(co.name.toString()) && this.elUsr.toString().equalsIgnoreCase(co.elUsr.toString());
        }
        catch (NullPointerException npe)
        {
            return false;
        }
    }

    public String getUserName()
    {
        return this.name.toString();
    }

    public String getELDUserId()
    {
        return this.elUsr.toString();
    }

    /**
     * Compares full names only, ignoring case; the ELD user name is not checked.
     */
    public boolean isSameUser(User user)
    {
        return user.fullNameGetter().equalsIgnoreCase(name.toString());
    }

    @Override
    public String baseLineStr()
    {
        return concatDataElements(lName,fName,elUsr);
    }
}
