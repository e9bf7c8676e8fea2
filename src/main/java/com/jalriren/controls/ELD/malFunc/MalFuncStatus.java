/*
 * Maps malfunction codes to bits by enum ordinal on the shared BitMask base, and describes a bit
 * index through the malfunction code's ordinal lookup.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.utl.BitMask;

public class MalFuncStatus extends BitMask {
    public void setBitMask(EventEnum.ELDMalFunctionCode eldDiagnosticEventCode) {
        setBitMask(eldDiagnosticEventCode.ordinal());
    }

    public void clrBitMask(EventEnum.ELDMalFunctionCode eldDiagnosticEventCode) {
        clrBitMask(eldDiagnosticEventCode.ordinal());
    }

    @Override
    public String descByIndex(int index) {
        return EventEnum.ELDMalFunctionCode.descByOrdinal(index);
    }
}
