/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.MarshalBase64), which no registry serves:
 * byte[] <-> xsd:base64Binary.
 */
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalBase64 implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        return Base64.decode(parser.nextText(), Base64.DEFAULT);
    }

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(Base64.encodeToString((byte[]) instance, Base64.NO_WRAP));
    }

    public void register(SoapSerializationEnvelope envelope) {
        // Only xsd:base64Binary is mapped in this stub; ksoap2's MarshalBase64 also maps the
        // SOAP-ENC base64 type to byte[].
        envelope.addMapping(envelope.xsd, "base64Binary", byte[].class, this);
    }
}
