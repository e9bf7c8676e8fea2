/*
 * Malfunction or diagnostic code text, set to "0" when built without an argument.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class MalFunctionDiagnosticCode extends DataElementString {
    public MalFunctionDiagnosticCode() {
        setValue("0");
    }

    public MalFunctionDiagnosticCode(String code) {
        setValue(code);
    }
}
