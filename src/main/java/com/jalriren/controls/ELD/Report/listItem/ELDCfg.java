/*
 * Holds the ELD configuration part of the header: authentication value, registration ID, ELD
 * identifier and output file comment. updateWithParamList fills the first three from a parameter
 * map, then replaces the ID and identifier with fixed constants when the singleton's isELDOSIX
 * flag is set. updateFileOutputComment sets the comment separately. baseLineStr writes
 * registration ID, identifier, authentication value and comment in that order.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.ELDAuthenticationValue;
import com.jalriren.controls.ELD.DataDictionary.ELDIdentifier;
import com.jalriren.controls.ELD.DataDictionary.ELDRegistrationID;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.OutputFileComment;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.constant.ELD;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;

import java.util.HashMap;

/**
 * ELDCfg part of header data item
 */
public class ELDCfg extends ELDEvent
{
    public ELDAuthenticationValue authVal;
    public ELDRegistrationID regId;
    public ELDIdentifier eldId;
    public OutputFileComment comm;

    public ELDCfg()
    {
        this.initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_ELD_CFG, 0L);
    }

    @Override
    public String baseLineStr()
    {
        return concatDataElements(regId,eldId,authVal,comm);
    }

    @Override
    public void updateWithParamList(HashMap<String, Object> map)
    {
         // Map keys "ELDAuthVal", "ELDRegId" and "ELDIdentifier" feed the three elements.
         this.authVal = (ELDAuthenticationValue) updateStringDataElement(this.authVal,(String)map.get("ELDAuthVal"),ELDAuthenticationValue.class);
         this.regId = (ELDRegistrationID) updateStringDataElement(this.regId,(String)map.get("ELDRegId"),ELDRegistrationID.class);
         this.eldId = (ELDIdentifier) updateStringDataElement( this.eldId,(String)map.get("ELDIdentifier"),ELDIdentifier.class);
        // Fixed SOLLARIA values override whatever the map supplied.
        if (Singleton.getInstance().isELDOSIX)
        {
             this.regId = new ELDRegistrationID(ELD.SOLLARIA_ELDRegistrationID);
             this.eldId = new ELDIdentifier(ELD.SOLLARIA_ELDIdentifer);
        }
    }

    public void updateFileOutputComment(String comment)
    {
        // Logs the resulting comment text; an update that leaves comm null would throw on the log
        // line.
        comm = (OutputFileComment) updateStringDataElement(this.comm,comment,OutputFileComment.class);
        RuleUtil.now("have comments:"+comm.toString());
    }

    public void copy(ELDCfg another)
    {
    }

    @Override
    public ELDCfg clone()
    {
        // Shares the three element references with the original; the comment is not carried over.
        ELDCfg new_cfg = new ELDCfg();
        new_cfg.regId = this.regId;
        new_cfg.eldId = this.eldId;
        new_cfg.authVal = this.authVal;
        return new_cfg;
    }
}
