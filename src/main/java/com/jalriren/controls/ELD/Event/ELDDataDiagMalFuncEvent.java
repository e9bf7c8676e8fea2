/*
 * Builds a malfunction or data-diagnostic event. The constructor fixes the type and timestamp, and
 * setDiagMalFuncCode fills the diagnostic code and CMV order. baseLineStr prints these with miles
 * and engine hours. setDiagMalFuncCode has to run before a line is built, because baseLineStr
 * reads the diagnostic code's value without a null check.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.MalFunctionDiagnosticCode;
import com.jalriren.controls.ELD.DataDictionary.OrderNumber;

public class ELDDataDiagMalFuncEvent extends ELDEvent {
    MalFunctionDiagnosticCode malFunctionDiagnosticCode;
    OrderNumber cmvOrder;
    public ELDDataDiagMalFuncEvent(EventEnum.ERCode code, long ts) {
        initWithTypeCodeTimestamp(EventEnum.ERType.MALFUNCTION_DATA_DIAGNOSTIC, code, ts); // the code tells whether it's a malfunction or a data diagnostic one
    }

    /**
     * Later calls update the existing elements instead of replacing them.
     */
    public void setDiagMalFuncCode(String malFunctionDiagnosticCode, String strCmvOrder) {
        if (this.malFunctionDiagnosticCode == null) {
            this.malFunctionDiagnosticCode = new MalFunctionDiagnosticCode(malFunctionDiagnosticCode);
        }else {
            this.malFunctionDiagnosticCode.setValue(malFunctionDiagnosticCode);
        }
        // The default of 1 stays when strCmvOrder is null or not an integer; the parse error is
        // only printed.
        int cmvOrder = 1;
        try {

            cmvOrder = Integer.parseInt(strCmvOrder);
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (this.cmvOrder == null) {
            this.cmvOrder = new OrderNumber(cmvOrder);
        }else {
            this.cmvOrder.setValue(cmvOrder);
        }
    }

    @Override
    protected String baseLineStr() {
        // Falls back to order 1 if setDiagMalFuncCode was never called.
        if (cmvOrder == null) {
            cmvOrder = new OrderNumber(1);
        }
        // Field order is the sequence, code id, diagnostic code, date, time, miles, engine hours
        // and CMV order.
        return concatStrs(seqId.toString(),  "" + code.getId(), "" + malFunctionDiagnosticCode.value,
                strDateTime(),dataElemToString(tViMl), dataElemToString(tEnHr), cmvOrder.toString());
    }
}
