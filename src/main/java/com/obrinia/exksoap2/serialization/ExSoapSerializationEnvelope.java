/*
 * Extends the MTOM envelope with object references and raw XML handling. On write, an
 * IReferenceObject gets an Id attribute the first time and only a Ref attribute afterwards. On
 * read, diffgram and XML Schema elements are kept as outer-XML strings. An unknown object holding
 * both of them is rebuilt around a RawXml that re-emits them verbatim. referencesTable maps ids to
 * objects for getReference.
 */
package com.obrinia.exksoap2.serialization;

import com.obrinia.exksoap2.mtom.MTOMSoapSerializationEnvelope;
import com.obrinia.exksoap2.util.Helper;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ExSoapSerializationEnvelope extends MTOMSoapSerializationEnvelope {

    private final String MsNs = "http://schemas.microsoft.com/2003/10/Serialization/";

    public ExSoapSerializationEnvelope(int version) {
        super(version);

    }

    /**
     * Maps a written object to its id; lookup uses the object's equals and hashCode.
     */
    HashMap<Object, String> reverseReferencesTable = new HashMap<Object, String>();

    HashMap<String, Object> referencesTable = new HashMap<String, Object>();

    /**
     * Returns true when the attribute alone stands for the object (nil or Ref). It returns false
     * when the body must still be written, including right after an Id was added.
     */
    protected boolean writeReferenceObject(XmlSerializer writer, Object obj) throws IOException {
        boolean written = false;


        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            // VER12 or later writes nil="true", older versions null="true".
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            written = true;
        } else if (reverseReferencesTable.containsKey(obj)) {
            String id = reverseReferencesTable.get(obj);
            writer.attribute(MsNs, "Ref", id);
            written = true;
        } else if (obj instanceof IReferenceObject) {
            // Ids are numbered by the table size: the first referenced object gets "i1", the
            // second "i2".
            String id = String.format("i%d", reverseReferencesTable.size() + 1);
            reverseReferencesTable.put(obj, id);
            writer.attribute(MsNs, "Id", id);
        }

        return written;

    }

    /**
     * The first object registered under an id is kept; later ones are ignored.
     */
    public void Add(String id, Object obj) {
        if (!referencesTable.containsKey(id)) {
            referencesTable.put(id, obj);
        }

    }

    /**
     * Returns null when the value is not an AttributeContainer, has no Ref attribute, or names an
     * id not in referencesTable.
     */
    public Object getReference(Object soap) {
        Object result = null;
        if (soap != null && (soap instanceof AttributeContainer)) {
            Object refAttr = Helper.getAttribute((AttributeContainer) soap, "Ref", MsNs);
            if (refAttr != null) {
                String ref = (String) refAttr;
                result = referencesTable.get(ref);
            }

        }

        return result;
    }

    @Override
    public Object read(XmlPullParser parser, Object owner, int index, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {

        String elementName = parser.getName();
        String elementNamespace = parser.getNamespace();

        Object result;
        // These two elements are captured as their outer XML text instead of being deserialized.
        if ((elementNamespace.equals("urn:schemas-microsoft-com:xml-diffgram-v1") && elementName.equals("diffgram"))
            || (elementNamespace.equals("http://www.w3.org/2001/XMLSchema") && elementName.equals("schema"))) {
            String text = Helper.getOuterXml(parser);
            result = text;
        } else {
            result = super.read(parser, owner, index, namespace, name, expected);
        }
        return result;
    }

    @Override
    protected Object readUnknown(XmlPullParser parser, String typeNamespace, String typeName) throws IOException,
            XmlPullParserException {

        Object result = super.readUnknown(parser, typeNamespace, typeName);

        if (result instanceof SoapObject) {
            SoapObject soap = (SoapObject) result;
            // Both properties must be present; the String casts rely on read having turned them
            // into text.
            if (soap.hasProperty("http://www.w3.org/2001/XMLSchema", "schema")
                && soap.hasProperty("urn:schemas-microsoft-com:xml-diffgram-v1", "diffgram")) {

                String schemaProperty = (String) soap.getProperty("http://www.w3.org/2001/XMLSchema", "schema");
                String diffgramProperty = (String) soap.getProperty("urn:schemas-microsoft-com:xml-diffgram-v1", "diffgram");
                if (schemaProperty != null && diffgramProperty != null) {
                    SoapObject rebuilt = new SoapObject(soap.getNamespace(), soap.getName());
                    // The schema text comes before the diffgram text in the rebuilt inner text.
                    rebuilt.setInnerText(new RawXml(schemaProperty.toString() + diffgramProperty.toString()));
                    result = rebuilt;
                }

            }
        }

        return result;
    }
}
