package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.utl.BitMask;

/**
* set diag event through diag event code
 * clr diag event through diag event code
 *
 */

public class DiagEventStatus extends BitMask {
    /**
     * Diagnostic codes map to bits by enum ordinal, so reordering the enum moves the bits.
     */
    public void setBitMask(EventEnum.ELDDiagnosticEventCode eldDiagnosticEventCode) {
        setBitMask(eldDiagnosticEventCode.ordinal());
    }

    public void clrBitMask(EventEnum.ELDDiagnosticEventCode eldDiagnosticEventCode) {
        clrBitMask(eldDiagnosticEventCode.ordinal());
    }

    @Override
    public String descByIndex(int index) {
        return EventEnum.ELDDiagnosticEventCode.descByOrdinal(index);
    }
}
