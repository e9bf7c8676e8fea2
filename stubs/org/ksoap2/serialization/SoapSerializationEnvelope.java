/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope), which no
 * registry serves. Written from this project's callers (WebServiceCall, the generated ELDService
 * client and the MTOM/.NET envelope subclasses): it writes SoapObject / KvmSerializable / primitive
 * values as XML, and reads a response body into SoapObject / SoapPrimitive (or a mapped
 * KvmSerializable / Marshal type named by xsi:type), with multi-ref (href/ref + id) resolution.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.SoapFault12;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XOP = "http://www.w3.org/2004/08/xop/include";

    /**
     * .NET style: the body element declares its namespace as the default one, and properties
     * without a namespace take their parent's namespace (otherwise they have none).
     */
    public boolean dotNet;

    /** When true no xsi:type attributes are written. */
    public boolean implicitTypes;

    /** Entries {namespace, name, Class, Marshal or null}. */
    private final Vector<Object[]> mappings = new Vector<Object[]>();

    /** Objects read (or resolved) by id. */
    private final Hashtable<String, Object> idMap = new Hashtable<String, Object>();

    /** References to ids not seen yet: id -> {owner, index}. */
    private final Hashtable<String, Vector<Object[]>> forwardRefs = new Hashtable<String, Vector<Object[]>>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class clazz) {
        addMapping(namespace, name, clazz, null);
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        mappings.add(new Object[]{namespace, name, clazz, marshal});
    }

    /**
     * Throws the fault when the body is one; otherwise returns the body object's only property
     * value, a Vector of all its values when it has several, or null when it has none.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            // A body that is not a SoapObject is returned as it is in this stub, whereas ksoap2
            // casts the body to KvmSerializable and throws a ClassCastException for anything else.
            return bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getPropertyInfo(0).getValue();
        }
        Vector<Object> values = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            values.add(body.getPropertyInfo(i).getValue());
        }
        return values;
    }

    // ---------------------------------------------------------------- writing

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            if (dotNet) {
                writer.setPrefix("", body.getNamespace());
            }
            writer.startTag(body.getNamespace(), body.getName());
            writeObjectBody(writer, body);
            writer.endTag(body.getNamespace(), body.getName());
        } else if (bodyOut instanceof org.kxml2.kdom.Node) {
            ((org.kxml2.kdom.Node) bodyOut).write(writer);
        } else if (bodyOut != null) {
            throw new IllegalArgumentException("Cannot write a body of " + bodyOut.getClass());
        }
    }

    /** Writes the properties of a SoapObject as child elements, then its inner text. */
    protected void writeObjectBody(XmlSerializer writer, SoapObject obj) throws IOException {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo info = obj.getPropertyInfo(i);
            writeChild(writer, info, info.getValue(), obj.getNamespace());
        }
        Object innerText = obj.getInnerText();
        if (innerText instanceof ValueWriter) {
            ((ValueWriter) innerText).write(writer);
        } else if (innerText != null) {
            writer.text(innerText.toString());
        }
    }

    /** Writes the properties of a KvmSerializable as child elements. */
    protected void writeObjectBody(XmlSerializer writer, KvmSerializable obj, String parentNamespace) throws IOException {
        int count = obj.getPropertyCount();
        for (int i = 0; i < count; i++) {
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, null, info);
            writeChild(writer, info, obj.getProperty(i), parentNamespace);
        }
    }

    private void writeChild(XmlSerializer writer, PropertyInfo info, Object value, String parentNamespace)
            throws IOException {
        if (value == SoapPrimitive.NullSkip) {
            return;
        }
        String namespace = info.namespace != null ? info.namespace : dotNet ? parentNamespace : "";
        writer.startTag(namespace, info.name);
        writeProperty(writer, value, info);
        writer.endTag(namespace, info.name);
    }

    /**
     * Writes one property's attributes and content into the element already started: xsi:nil for
     * null, xsi:type unless implicitTypes, then writeElement.
     */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            return;
        }
        Object[] mapping = mappingFor(obj.getClass());
        if (!implicitTypes) {
            String[] typeName = typeNameOf(obj, mapping);
            if (typeName != null) {
                String prefix = writer.getPrefix(typeName[0], true);
                writer.attribute(xsi, "type", prefix == null || prefix.length() == 0 ? typeName[1] : prefix + ":" + typeName[1]);
            }
        }
        writeElement(writer, obj, type, mapping == null ? null : mapping[3]);
    }

    /** Writes the content of one value: by its Marshal, as child elements, or as text. */
    protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshalInfo)
            throws IOException {
        if (marshalInfo != null) {
            ((Marshal) marshalInfo).writeInstance(writer, element);
        } else if (element instanceof SoapObject) {
            writeObjectBody(writer, (SoapObject) element);
        } else if (element instanceof KvmSerializable) {
            writeObjectBody(writer, (KvmSerializable) element, type.namespace);
        } else if (element instanceof ValueWriter) {
            ((ValueWriter) element).write(writer);
        } else {
            writer.text(element.toString());
        }
    }

    private Object[] mappingFor(Class clazz) {
        for (Object[] mapping : mappings) {
            if (mapping[2] == clazz) {
                return mapping;
            }
        }
        return null;
    }

    private Object[] mappingFor(String namespace, String name) {
        for (Object[] mapping : mappings) {
            if (name.equals(mapping[1]) && (namespace == null ? mapping[0] == null : namespace.equals(mapping[0]))) {
                return mapping;
            }
        }
        return null;
    }

    /** {namespace, name} of the XML Schema type written for obj, or null when it has none. */
    private String[] typeNameOf(Object obj, Object[] mapping) {
        if (mapping != null) {
            return new String[]{(String) mapping[0], (String) mapping[1]};
        }
        if (obj instanceof SoapObject) {
            return new String[]{((SoapObject) obj).getNamespace(), ((SoapObject) obj).getName()};
        }
        String name = obj instanceof String ? "string"
                : obj instanceof Integer ? "int"
                : obj instanceof Long ? "long"
                : obj instanceof Boolean ? "boolean"
                : obj instanceof Float ? "float"
                : obj instanceof Double ? "double"
                : null;
        return name == null ? null : new String[]{xsd, name};
    }

    // ---------------------------------------------------------------- reading

    /**
     * Body start tag in; body end tag out. A Fault becomes bodyIn; otherwise the first element
     * (or the one marked root="1") does, and further elements are read for their ids.
     */
    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Fault".equals(parser.getName())) {
            SoapFault fault = version >= VER12 ? new SoapFault12() : new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            parser.nextTag();
            return;
        }
        boolean first = true;
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            String root = parser.getAttributeValue(enc, "root");
            Object obj = read(parser, null, -1, parser.getNamespace(), parser.getName(), PropertyInfo.OBJECT_TYPE);
            if (first || "1".equals(root) || "true".equals(root)) {
                bodyIn = obj;
            }
            first = false;
            parser.nextTag();
        }
    }

    /**
     * Reads one element (parser on its start tag, left on its end tag) into a value. owner and
     * index say where the value goes, for references resolved later.
     */
    public Object read(XmlPullParser parser, Object owner, int index, String namespace, String name,
            PropertyInfo expected) throws IOException, XmlPullParserException {
        String elementName = parser.getName();
        // xop:Include's own href is taken up by its parent element (xopReference).
        String href = XOP.equals(parser.getNamespace()) ? null : parser.getAttributeValue(null, "href");
        if (href == null) {
            href = parser.getAttributeValue(enc, "ref");
        }
        if (href != null) {
            Object obj = reference(getIdFromHref(href), owner, index);
            skipSubtree(parser);
            return obj;
        }
        String id = parser.getAttributeValue(null, "id");
        if (id == null) {
            id = parser.getAttributeValue(enc, "id");
        }
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        Object obj;
        if ("true".equals(nil) || "1".equals(nil)) {
            obj = null;
            skipSubtree(parser);
        } else {
            String type = parser.getAttributeValue(xsi, "type");
            String typeNamespace = null;
            String typeName = null;
            if (type != null) {
                int colon = type.indexOf(':');
                typeName = type.substring(colon + 1);
                typeNamespace = parser.getNamespace(colon == -1 ? "" : type.substring(0, colon));
            }
            Object[] mapping = typeName == null ? null : mappingFor(typeNamespace, typeName);
            if (mapping != null && mapping[3] != null) {
                obj = ((Marshal) mapping[3]).readInstance(parser, typeNamespace, typeName, expected);
            } else if (mapping != null && KvmSerializable.class.isAssignableFrom((Class) mapping[2])) {
                obj = newInstance((Class) mapping[2]);
                readSerializable(parser, (KvmSerializable) obj);
            } else {
                obj = readUnknown(parser, typeNamespace, typeName);
            }
            obj = xopReference(obj, owner, index);
        }
        parser.require(XmlPullParser.END_TAG, null, elementName);
        if (id != null) {
            resolveReference(id, obj);
        }
        return obj;
    }

    /**
     * Reads an element of no known type: a SoapObject (named as the element) when it has child
     * elements, else a SoapPrimitive holding its text. Attributes are kept on the result.
     */
    protected Object readUnknown(XmlPullParser parser, String typeNamespace, String typeName)
            throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Vector<String[]> attributes = new Vector<String[]>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.add(new String[]{parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i)});
        }
        SoapObject soapObject = null;
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (soapObject == null) {
                    soapObject = new SoapObject(namespace, name);
                }
                PropertyInfo info = new PropertyInfo();
                info.namespace = parser.getNamespace();
                info.name = parser.getName();
                info.setValue(read(parser, soapObject, soapObject.getPropertyCount(), info.namespace, info.name,
                        PropertyInfo.OBJECT_TYPE));
                soapObject.addProperty(info);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
            event = parser.next();
        }
        AttributeContainer result;
        if (soapObject != null) {
            if (text.toString().trim().length() > 0) {
                soapObject.setInnerText(text.toString().trim());
            }
            result = soapObject;
        } else {
            result = new SoapPrimitive(namespace, name, text.toString());
        }
        for (String[] attribute : attributes) {
            result.addAttribute(attribute[0], attribute[1], attribute[2]);
        }
        return result;
    }

    /** Fills a mapped KvmSerializable from the child elements whose names match its properties. */
    private void readSerializable(XmlPullParser parser, KvmSerializable obj) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String childName = parser.getName();
            int found = -1;
            PropertyInfo info = new PropertyInfo();
            for (int i = 0; i < obj.getPropertyCount() && found < 0; i++) {
                info = new PropertyInfo();
                obj.getPropertyInfo(i, null, info);
                if (childName.equals(info.name)) {
                    found = i;
                }
            }
            if (found < 0) {
                // An unmatched child element is skipped silently in this stub; ksoap2 throws a
                // RuntimeException ("Unknown Property") for it unless
                // avoidExceptionForUnknownProperty is set.
                skipSubtree(parser);
            } else {
                obj.setProperty(found, read(parser, obj, found, parser.getNamespace(), childName, info));
            }
        }
    }

    private static Object newInstance(Class clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + clazz, e);
        }
    }

    /** An element whose only child is xop:Include stands for the MIME part its href names. */
    private Object xopReference(Object obj, Object owner, int index) {
        if (obj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) obj;
            if (soapObject.getPropertyCount() == 1 && XOP.equals(soapObject.getPropertyInfo(0).namespace)
                    && "Include".equals(soapObject.getPropertyInfo(0).name)
                    && soapObject.getPropertyInfo(0).getValue() instanceof AttributeContainer) {
                Object href = ((AttributeContainer) soapObject.getPropertyInfo(0).getValue()).getAttribute("", "href");
                if (href != null) {
                    return reference(getIdFromHref(href.toString()), owner, index);
                }
            }
        }
        return obj;
    }

    /** The object known by id, or null after noting that owner[index] waits for it. */
    private Object reference(String id, Object owner, int index) {
        Object obj = idMap.get(id);
        if (obj == null && owner != null) {
            Vector<Object[]> waiting = forwardRefs.get(id);
            if (waiting == null) {
                waiting = new Vector<Object[]>();
                forwardRefs.put(id, waiting);
            }
            waiting.add(new Object[]{owner, index});
        }
        return obj;
    }

    /** Makes obj the object known by id, and puts it wherever a reference to id was read. */
    protected void resolveReference(String id, Object obj) {
        if (obj == null) {
            return;
        }
        idMap.put(id, obj);
        Vector<Object[]> waiting = forwardRefs.remove(id);
        if (waiting != null) {
            for (Object[] slot : waiting) {
                int index = (Integer) slot[1];
                if (slot[0] instanceof SoapObject) {
                    ((SoapObject) slot[0]).getPropertyInfo(index).setValue(obj);
                } else if (slot[0] instanceof KvmSerializable) {
                    ((KvmSerializable) slot[0]).setProperty(index, obj);
                }
            }
        }
    }

    /** SOAP 1.1 hrefs are "#id"; SOAP 1.2 refs are the id itself. */
    protected String getIdFromHref(String href) {
        return href.startsWith("#") ? href.substring(1) : href;
    }
}
