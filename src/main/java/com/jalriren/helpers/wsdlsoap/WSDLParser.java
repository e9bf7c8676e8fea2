/*
 * Declares an empty class with no members or behavior.
 */
package com.jalriren.helpers.wsdlsoap;

public class WSDLParser {
}
