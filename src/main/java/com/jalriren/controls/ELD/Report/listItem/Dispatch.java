/*
 * Holds the dispatch part of the header: shipping document number and exemption setting. The
 * exemption defaults to complying with ELD use. updateWithParamList reads the document number and
 * the exemption flag from a parameter map. baseLineStr joins the document number and exemption
 * setting into the dispatch line.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.ShippingDocumentNumber;
import com.jalriren.controls.ELD.Event.ELDEvent;

import java.util.HashMap;

/**
 * Dispatch item for header
 */
public class Dispatch extends ELDEvent
{
    public EventEnum.ExemptDriverConfiguration exmpCfg;
    public ShippingDocumentNumber docNum;

    private void init()
    {
        this.initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_DISPATCH, (long)0);
        this.exmpCfg = EventEnum.ExemptDriverConfiguration.COMPLY_ELD;
    }

    public Dispatch()
    {
        init();
    }

    @Override
    public void updateWithParamList(HashMap<String, Object> map)
    {
        this.docNum = (ShippingDocumentNumber) updateStringDataElement(this.docNum,(String)map.get("shippingId"),ShippingDocumentNumber.class);
        String exemptStr = (String) map.get("ELDExempt");
        // Only "YES" in any case claims exemption, so "yes" gives CLAIM_EXEMPT_ELD_USE, while "NO"
        // or a missing key gives COMPLY_ELD.
        Boolean exempt = (null != exemptStr && exemptStr.equalsIgnoreCase("YES"));
        if (exempt)
        {
            this.exmpCfg = EventEnum.ExemptDriverConfiguration.CLAIM_EXEMPT_ELD_USE;
        }
        else
        {
            this.exmpCfg = EventEnum.ExemptDriverConfiguration.COMPLY_ELD;
        }
    }

    @Override
    public String baseLineStr()
    {
        return concatObjects(docNum,exmpCfg);
    }
}
