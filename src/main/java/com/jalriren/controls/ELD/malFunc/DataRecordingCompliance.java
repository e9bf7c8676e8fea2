/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalriren.controls.ELD.malFunc;

public class DataRecordingCompliance {

}
