/*
 * String element for the file comment that adds nothing to DataElementString.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class OutputFileComment  extends DataElementString {
}
