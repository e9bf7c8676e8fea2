/*
 * Stand-in for ksoap2-android (org.ksoap2.SoapFault), which no registry serves: a SOAP 1.1 Fault
 * read from a response body. It is an IOException, so transports and callers can throw it as one.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;
    /** Text of the detail element, if any. */
    public String detail;

    public SoapFault() {
    }

    /** Parser on the Fault start tag; leaves it on the Fault end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = SoapEnvelope.readText(parser);
            if (name.equals("faultcode")) {
                faultcode = text;
            } else if (name.equals("faultstring")) {
                faultstring = text;
            } else if (name.equals("faultactor")) {
                faultactor = text;
            } else if (name.equals("detail")) {
                // Only the detail element's text is kept, as a String, in this stub; ksoap2's
                // SoapFault keeps detail as a kdom Node holding the whole element.
                detail = text;
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Fault");
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
