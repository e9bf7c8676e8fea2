/*
 * Holds one entry of the ELD user list: a driver or co-driver record stamped as a USER_LIST event
 * when it is created, with names, license data, user name and a person id. Fields are filled
 * either by the four-argument constructor or from a parameter map through updateWithParamList. The
 * person id then serves as the lookup key through hasKey. baseLineStr and headerOutput render the
 * record, and headerOutput also produces a line check value.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.DataElementString;
import com.jalriren.controls.ELD.DataDictionary.DriverLicenseIssuingState;
import com.jalriren.controls.ELD.DataDictionary.DriverLicenseNumber;
import com.jalriren.controls.ELD.DataDictionary.ELDUserName;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.FirstName;
import com.jalriren.controls.ELD.DataDictionary.FullName;
import com.jalriren.controls.ELD.DataDictionary.LastName;
import com.jalriren.controls.ELD.DataDictionary.LineDataCheckValue;
import com.jalriren.controls.ELD.DataDictionary.OrderNumber;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.rules.TimeUtl;

import java.util.HashMap;

public class User extends ELDEvent {
    /*Data Elements*/
    public LastName lName;          //Driver's last name
    public FirstName fName;         //Driver's first name
    public LastName lNaCo;          //Co Driver's last name
    public FirstName fNaCo;         //Co Driver's first name
    public OrderNumber orderNumber;
    public EventEnum.ELDAccountType acType;
    public DriverLicenseIssuingState dlSt;
    public DriverLicenseNumber dlNum;
    public ELDUserName eldUsr, elUsrCo;
    public DataElementString   personId;

    /**
     * Every constructor runs this first, so each record gets the current UTC millisecond
     * timestamp, account type DRIVER and order number 0 before any caller-supplied values.
     */
    private void initUser() {
        long ts = TimeUtl.getUTCTimeMSec();
        initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_USR, ts);


        acType = EventEnum.ELDAccountType.DRIVER;
        orderNumber = new OrderNumber(0);
    }

    public User() {
        initUser();
    }

    public User(String personId, EventEnum.ELDAccountType acType, String lName, String fName) {
        initUser();
        this.personId = new DataElementString(personId);
        this.lName = new LastName(lName);
        this.fName = new FirstName(fName);
        this.acType = acType;
    }

    /**
     * Copies only the person id, ELD user name, first and last names and license fields, by
     * reference, so both objects share the same data element instances; account type, order
     * number, co-driver fields and timestamp stay as they were.
     */
    public void copy(User another) {
        this.personId = another.personId;
        this.eldUsr = another.eldUsr;
        this.fName = another.fName;
        this.lName = another.lName;
        this.dlNum = another.dlNum;
        this.dlSt = another.dlSt;
    }

    @Override
    public User clone() {
        // The new record gets its own fresh timestamp and order number 0 from initUser; account
        // type is set here because copy does not carry it.
        User new_user = new User();
        new_user.acType = acType;
        new_user.copy(this);
        return new_user;
    }

    /*Update with parameter list*/
    @Override
    public void updateWithParamList(HashMap<String, Object> extraParams) {
        // Map keys read are personID, licenseNumber, dlState, ELDUserName and name; each value is
        // cast to String, so a non-String value throws ClassCastException.
        this.personId = updateStringDataElement(this.personId, (String) extraParams.get("personID"), DataElementString.class);
        this.dlNum = (DriverLicenseNumber) updateStringDataElement(this.dlNum, (String) extraParams.get("licenseNumber"), DriverLicenseNumber.class);
        this.dlSt = (DriverLicenseIssuingState) updateStringDataElement(this.dlSt, (String) extraParams.get("dlState"), DriverLicenseIssuingState.class);
        this.eldUsr = (ELDUserName) updateStringDataElement(this.eldUsr, (String) extraParams.get("ELDUserName"), ELDUserName.class);
        // The single name entry is split by FullName into first and last parts, and each part is
        // then updated like the other fields.
        String full_name = (String) extraParams.get("name");
        FullName fullName = new FullName(full_name);
        this.fName = (FirstName) updateStringDataElement(this.fName, fullName.firstNameGetter(), FirstName.class);
        this.lName = (LastName) updateStringDataElement(this.lName, fullName.lastNameGetter(), LastName.class);
    }

    public boolean isPerson(String personId) {
        // Requires personId to be set; a User built with the no-argument constructor and never
        // updated throws NullPointerException here.
        return this.personId.equalsIgnoreCase(personId);
    }

    @Override
    public boolean hasKey(String key) {
        // Records are keyed by person id, so a key match is the same comparison as isPerson.
        return isPerson(key);
    }

    public void updateOrderNumber(int num) {
        // Creates the element only when it is absent; otherwise the existing instance is updated
        // in place.
        if(this.orderNumber == null){
            this.orderNumber = new OrderNumber(num);
        }else{
            this.orderNumber.setValue(num);
        }
    }

    public String fullNameGetter() {
        return fName.toString() + " " + lName.toString();
    }

    @Override
    public String baseLineStr() {
        // Falls back to order number 1 only when the field has been set to null, since initUser
        // otherwise leaves it at 0.
        if (this.orderNumber == null) {
            this.orderNumber = new OrderNumber(1);
        }
        // Fields are joined in a fixed order: order number, account type, last name, first name.
        return concatStrs(this.objToStr(this.orderNumber), this.acType.toString(), this.objToStr(this.lName),this.objToStr(this.fName));
    }

    public LineDataCheckValue headerOutput(StringBuilder stringBuilder) {
        // Writes last name, first name, ELD user name, license state and license number into the
        // builder, in that order, and returns the check value computed for that line.
        LineDataCheckValue lChkVal = chkValOutputLineToStrBuilder(stringBuilder, this.lName, this.fName, this.eldUsr, this.dlSt, this.dlNum);
        return lChkVal;
    }
}
