/*
 * Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope), which no registry serves. Written from
 * this project's callers: it writes a SOAP 1.1 or 1.2 envelope (header elements, then the body
 * the subclass writes) and parses a response envelope, leaving the body to the subclass.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC11 = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENC12 = "http://www.w3.org/2003/05/soap-encoding";

    /** The parsed response body (or a SoapFault), set by parse. */
    public Object bodyIn;
    /** The object written as the request body. */
    public Object bodyOut;
    /** Elements written into the request's Header, in order; none when null. */
    public Element[] headerOut;

    public int version;
    public String env;
    public String enc;
    public String xsi = XSI;
    public String xsd = XSD;

    public SoapEnvelope(int version) {
        this.version = version;
        env = version >= VER12 ? ENV12 : ENV11;
        enc = version >= VER12 ? ENC12 : ENC11;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            writer.startTag(env, "Header");
            for (Element header : headerOut) {
                header.write(writer);
            }
            writer.endTag(env, "Header");
        }
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /**
     * Abstract in this stub, unlike ksoap2, where SoapEnvelope writes bodyOut itself and
     * subclasses may override it.
     */
    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /**
     * Reads Envelope, skips the Header and hands the Body (parser on its start tag) to parseBody,
     * which must leave the parser on the Body's end tag.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            // The response Header is discarded in this stub, unlike ksoap2, which keeps its
            // elements in headerIn.
            skipSubtree(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /**
     * Abstract in this stub, unlike ksoap2, where SoapEnvelope parses the body itself and sets
     * bodyIn to the parsed content or a SoapFault.
     */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** From a start tag, moves to its matching end tag. */
    protected static void skipSubtree(XmlPullParser parser) throws IOException, XmlPullParserException {
        readText(parser);
    }

    /** From a start tag, returns all text inside the element (trimmed) and stops on its end tag. */
    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        return text.toString().trim();
    }
}
