/*
 * Stand-in for ksoap2-android (org.ksoap2.SoapFault12), which no registry serves: a SOAP 1.2
 * Fault (Code/Value, Reason/Text, Role, Detail), kept in the SoapFault fields.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only text is kept here, in the inherited SoapFault fields; ksoap2's SoapFault12 also keeps Code,
 * Reason, Role and Detail as kdom Node fields.
 */
public class SoapFault12 extends SoapFault {

    public SoapFault12() {
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("Code")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Value")) {
                        faultcode = parser.nextText().trim();
                    } else {
                        SoapEnvelope.skipSubtree(parser);
                    }
                }
            } else if (name.equals("Reason")) {
                // One Text per language; the first one is the message.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    String text = SoapEnvelope.readText(parser);
                    if (faultstring == null) {
                        faultstring = text;
                    }
                }
            } else if (name.equals("Role")) {
                faultactor = SoapEnvelope.readText(parser);
            } else if (name.equals("Detail")) {
                detail = SoapEnvelope.readText(parser);
            } else {
                SoapEnvelope.skipSubtree(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Fault");
    }
}
