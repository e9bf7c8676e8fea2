/*
 * Holds one vehicle of the CMV list: VIN, power unit number, trailer numbers and list order
 * number. updateWithParamList fills the data elements from a parameter map. baseLineStr forms the
 * CMV list line from the order number, power unit and VIN. headerOutput writes the header line
 * from the power unit, VIN and trailers and returns that line's check value. hasKey identifies the
 * vehicle by its power unit number.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.CMVPowerUnitNumber;
import com.jalriren.controls.ELD.DataDictionary.CMVVIN;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.LineDataCheckValue;
import com.jalriren.controls.ELD.DataDictionary.OrderNumber;
import com.jalriren.controls.ELD.DataDictionary.TrailerNumbers;
import com.jalriren.controls.ELD.Event.ELDEvent;

import java.util.HashMap;

/**
 * CMV item for header
 */
public class CMV extends ELDEvent
{
    public OrderNumber orderNumber;
    public CMVVIN vin;
    public CMVPowerUnitNumber pwrNum;
    public TrailerNumbers trNums;

    public CMV()
    {
        this.initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_CMV, (long) 0);
        // Order numbering starts at 0 until updateOrderNumber sets it.
        orderNumber = new OrderNumber(0);
    }

    @Override
    public boolean hasKey(String key)
    {
        // Case-insensitive match on the power unit number; false while no power unit is set.
        return null!=pwrNum && pwrNum.equalsIgnoreCase(key);
    }

    @Override
    public String baseLineStr()
    {
        return concatObjects(orderNumber,pwrNum,vin);
    }

    public LineDataCheckValue headerOutput(StringBuilder sb)
    {
        LineDataCheckValue lChkVal = chkValOutputLineToStrBuilder(sb, pwrNum, vin,trNums);
        return lChkVal;
    }

    @Override
    public void updateWithParamList(HashMap<String, Object> map)
    {
        // Map keys "CMVVin", "CMVPwrNum" and "TrailerNumbers" feed the three data elements.
        this.vin = (CMVVIN) updateStringDataElement(this.vin,(String)map.get("CMVVin"),CMVVIN.class);
        this.pwrNum = (CMVPowerUnitNumber) updateStringDataElement(this.pwrNum,(String)map.get("CMVPwrNum"),CMVPowerUnitNumber.class);
        this.trNums = (TrailerNumbers) updateStringDataElement(this.trNums,(String)map.get("TrailerNumbers"),TrailerNumbers.class);
    }

    /**
     * Shares the other object's element references and leaves orderNumber untouched, so a clone
     * keeps order number 0.
     */
    public void copy(CMV another)
    {
        this.vin = another.vin;
        this.pwrNum = another.pwrNum;
        this.trNums = another.trNums;
    }

    @Override
    public CMV clone()
    {
        CMV new_cmv = new CMV();
        new_cmv.copy(this);
        return new_cmv;
    }

    public void updateOrderNumber(int num)
    {
        if (null == orderNumber)
        {
            orderNumber = new OrderNumber(num);
        }
        else
        {
            orderNumber.setValue(num);
        }
    }

    public String getStrOrderNumber()
    {
        // String concatenation yields "null" if orderNumber has been cleared.
        return orderNumber + "";
    }
}
