/*
 * Sends a serialized SOAP request either as one fixed-length body or, for an MTOM envelope with
 * MTOM on, as a multipart/related XOP package: a root part with the envelope bytes and one part
 * per outgoing attachment. sendData picks the path and sets the HTTP headers, then passes its
 * generated start id and Content-Type string to createMimeMultiPart, which writes the body to
 * match them. On the way back, parseResponse looks for a multipart/related Content-Type among the
 * returned headers. When one is found, parseMultipartContent streams every part into the
 * envelope's destination manager and returns the root part's bytes; otherwise the raw stream is
 * returned.
 */
package com.obrinia.exksoap2.mtom;

import com.obrinia.exksoap2.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.dom.Header;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.field.DefaultFieldParser;
import org.apache.james.mime4j.message.BasicBodyFactory;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.message.DefaultMessageWriter;
import org.apache.james.mime4j.message.HeaderImpl;
import org.apache.james.mime4j.message.MultipartImpl;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.EntityState;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeTokenStream;
import org.apache.james.mime4j.stream.RawBody;
import org.apache.james.mime4j.stream.RawField;
import org.apache.james.mime4j.stream.RawFieldParser;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MTOMTransportImplementation {

    private static final String CONTENT_TYPE_SOAP_XML_CHARSET_UTF_8 = "application/soap+xml;charset=utf-8";

    private static final String CONTENT_TYPE_XML_CHARSET_UTF_8 = "text/xml;charset=utf-8";

    @SuppressWarnings("unchecked")
    public static void sendData(byte[] requestData, ServiceConnection connection, SoapEnvelope envelope) throws IOException {

        // Only an MTOMSoapSerializationEnvelope carries mtomMode and attachments; any other
        // envelope falls through to the plain single-body path below.
        if (envelope instanceof MTOMSoapSerializationEnvelope) {
            MTOMSoapSerializationEnvelope mtomEnvelope = (MTOMSoapSerializationEnvelope) envelope;
            // mtomMode 0 means MTOM transfer is turned off
            if (mtomEnvelope.mtomMode == 0 && mtomEnvelope.attachments.size() > 0) {
                // Attachments with MTOM off are rejected, because the plain path would send only
                // requestData and drop them.
                throw new IllegalArgumentException(
                        "To use attachments, you must turn on MTOM transfer by setting mtomMode to Manual or Automatic mode");
            } else if (mtomEnvelope.mtomMode != 0) {
                // Chunked mode is used because the multipart length is not known before the parts
                // are written.
                connection.setChunkedStreamingMode();
                // Accepts the version's SOAP type plus the multipart/XOP types, e.g. for VER12:
                // "application/soap+xml;charset=utf-8, multipart/related,application/xop+xml".
                connection.setRequestProperty("Accept", (envelope.version == SoapEnvelope.VER12 ? CONTENT_TYPE_SOAP_XML_CHARSET_UTF_8
                        : CONTENT_TYPE_XML_CHARSET_UTF_8) + ", multipart/related,application/xop+xml");
                connection.setRequestProperty("MIME-Version", "1.0");
                // A fresh random boundary and root Content-ID are made per request; start is
                // wrapped in angle brackets, the form a Content-ID value takes.
                String boundary = "uuid:" + UUID.randomUUID().toString();
                String start = "<rootpart*" + UUID.randomUUID().toString() + "@obrinia.com>";
                // start-info follows the SOAP version: VER12 gives application/soap+xml, anything
                // else text/xml.
                String contentType = "multipart/related; start=\"" + start + "\"; type=\"application/xop+xml\"; start-info=\""
                        + (envelope.version == SoapEnvelope.VER12 ? "application/soap+xml" : "text/xml")
                        + "\"; boundary=\"" + boundary + "\"";

                connection.setRequestProperty("Content-Type", contentType);

                OutputStream os = connection.openOutputStream();
                createMimeMultiPart(requestData, mtomEnvelope, start, contentType, os);
                os.flush();
                os.close();
                // Returning here skips the fixed-length path, which would otherwise write
                // requestData a second time.
                return;
            }
        }

        // On the plain path the length is known up front, so Content-Length and fixed-length
        // streaming both use requestData.length; a 512-byte request sends "512".
        connection.setRequestProperty("Content-Length",
                (new StringBuilder()).append("").append(requestData.length)
                .toString());
        connection.setFixedLengthStreamingMode(requestData.length);
        OutputStream os = connection.openOutputStream();
        os.write(requestData, 0, requestData.length);
        os.flush();
        os.close();

    }

    /**
     * Builds a mime4j message whose header holds the full multipart/related Content-Type, adds the
     * root part first and then one part per attachment. Only the multipart is written to os, since
     * the HTTP headers already carry the message Content-Type.
     */
    private static void createMimeMultiPart(byte[] requestData, MTOMSoapSerializationEnvelope mtomEnvelope, String start, String contentType,
            OutputStream os) throws IOException {

        DefaultMessageBuilder messageBuilder;
        try {
            messageBuilder = new DefaultMessageBuilder();

            Message message = messageBuilder.newMessage();

            message.createMessageId(start);

            Header messageHeader = new HeaderImpl();
            messageHeader.addField(DefaultFieldParser.parse("Content-Type: " + contentType));

            message.setHeader(messageHeader);
            CustomBodyFactory bodyFactory = new CustomBodyFactory();
            BasicBodyFactory basicBodyFactory = new BasicBodyFactory();

            Multipart multipart = new MultipartImpl("alternative");
            // The writer reads the boundary from the parent's Content-Type, so the multipart must
            // be attached to the message before writing.
            multipart.setParent(message);

            BodyPart rootPart = new BodyPart();
            Header rootHeader = new HeaderImpl();
            rootHeader.addField(DefaultFieldParser.parse("Content-Type: application/xop+xml; charset=utf-8; type=\""
                    + (mtomEnvelope.version == SoapEnvelope.VER12 ? "application/soap+xml" : "text/xml") + "\";"));
            // The root part's Content-Id equals the start parameter, which is how a receiver finds
            // the envelope part.
            rootHeader.addField(DefaultFieldParser.parse("Content-Id:" + start));
            rootPart.setHeader(rootHeader);

            // The envelope bytes go out unencoded, marked with binary transfer encoding.
            rootPart.setBody(basicBodyFactory.binaryBody(requestData));
            rootPart.setContentTransferEncoding("binary");
            multipart.addBodyPart(rootPart);

            // Keys and values of the same unmodified Hashtable are walked in parallel, so the two
            // enumerations stay in step. Each key becomes that part's Content-Id inside angle
            // brackets.
            Enumeration keys = mtomEnvelope.attachments.keys();
            Enumeration elements = mtomEnvelope.attachments.elements();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                OutputSoapAttachment attachment = (OutputSoapAttachment) elements.nextElement();
                BodyPart attachmentPart = new BodyPart();
                Header attachmentHeader = new HeaderImpl();
                attachmentHeader.addField(DefaultFieldParser.parse("Content-Type: " + attachment.getMimeType()));
                attachmentHeader.addField(DefaultFieldParser.parse("Content-Id: <" + key + ">"));
                attachmentPart.setHeader(attachmentHeader);
                attachmentPart.setContentTransferEncoding("binary");
                // Attachment content is an InputStream, so it goes through CustomBodyFactory
                // rather than the byte-array BasicBodyFactory used for the root.
                attachmentPart.setBody(bodyFactory.binaryBody(attachment.binaryContent), attachment.getMimeType());
                multipart.addBodyPart(attachmentPart);
            }

            DefaultMessageWriter writer = new DefaultMessageWriter();
            writer.writeMultipart(multipart, os);

        } catch (MimeException ex) {
            ex.printStackTrace();
            // MimeException is rethrown as IOException with its cause kept, so callers see only
            // the declared IOException.
            throw new IOException(ex.getMessage(), ex);
        }

    }

    /**
     * Matches the Content-Type header case-insensitively and skips entries with a null key. If
     * several match, the last one wins. Without a multipart type the input stream is returned
     * untouched.
     */
    public static InputStream parseResponse(SoapEnvelope envelope, InputStream is, List returnedHeaders) throws XmlPullParserException, IOException {
        String multipartContentType = null;
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < returnedHeaders.size(); i++) {
            HeaderProperty hp = (HeaderProperty) returnedHeaders.get(i);
            if (hp.getKey() != null && hp.getKey().equalsIgnoreCase("Content-Type") && hp.getValue().contains("multipart/related")) {
                multipartContentType = hp.getValue();

            }

            builder.append(hp.getKey() + ":" + hp.getValue() + "\r\n");
        }

        return (multipartContentType != null) ? parseMultipartContent(multipartContentType, is, builder.toString(),
                (MTOMSoapSerializationEnvelope) envelope) : is;
    }

    /**
     * Parses the body headless: the part boundary comes from the HTTP Content-Type, because the
     * body has no top-level headers. T_START_BODYPART opens a SoapAttachment, T_FIELD records its
     * Content-Id, and T_BODY copies the bytes into the manager.
     */
    static InputStream parseMultipartContent(String multipartContentType, InputStream is, String headers, MTOMSoapSerializationEnvelope envelope)
            throws XmlPullParserException, IOException {
        // Example: ' start="<r@x>"; type="application/xop+xml"' yields start→<r@x> and
        // type→application/xop+xml. The angle brackets are kept, so the value compares directly
        // with raw Content-Id values.
        Hashtable convert = convert(multipartContentType.replace("multipart/related;", ""));
        String startParam = null;
        if (convert.containsKey("start")) {
            startParam = (String) convert.get("start");
        }
        SoapAttachment root = null;

        Hashtable attachments = new Hashtable();
        try {
            MimeTokenStream stream = new MimeTokenStream();
            stream.parseHeadless(is, multipartContentType);

            int count = 0;
             
            SoapAttachment attachment = null;
            for (EntityState state = stream.getState(); state != EntityState.T_END_OF_STREAM; state = stream.next()) {
                switch (state) {
                case T_BODY: {
                    BodyDescriptor descriptor = (BodyDescriptor) stream.getBodyDescriptor();
                    // A part without a Content-Id is stored under the random UUID from its
                    // constructor. Its bytes are copied into whatever stream the destination
                    // manager returns for that id.
                    attachment.mimeType = descriptor.getMimeType();
                    envelope.attachments.put(attachment.id, attachment);
                    OutputStream baos = envelope.destinationManager.ResolveDestination(attachment.id, attachment.mimeType);
                    Helper.copy(stream.getInputStream(), baos);
                    // With no start parameter, the first part is taken as the root.
                    if (startParam == null && count == 0) {
                        root = attachment;
                    }
                    attachment = null;
                    count++;
                    break;
                }
                case T_FIELD: {
                    Field field1 = stream.getField();
                    if (attachment != null && field1.getName().equalsIgnoreCase("Content-Id")) {
                        RawFieldParser parser = new RawFieldParser();
                        RawBody rawBody = parser.parseRawBody((RawField) field1);
                        String partID = rawBody.getValue();
                        // A part becomes root when its Content-Id equals startParam, when there is
                        // no start and it is the first part, or when it has a null Content-Id and
                        // no root has been found yet.
                        if ((partID == null && root == null)
                            || (partID != null && partID.equals(startParam))
                            || (startParam == null && count == 0)) {
                            root = attachment;
                        } else if (attachment.id != null) {
                            attachments.put(attachment.id, attachment);
                        }
                        // The angle brackets are stripped so the id matches the key later used
                        // with the manager's GetAttachment.
                        attachment.id = partID.replace("<", "").replace(">", "");

                    }
                    break;
                }
                 
                case T_START_BODYPART:
                    attachment = new SoapAttachment(envelope.destinationManager);
                    break;
                   
                }
            }

        } catch (MimeException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

       
        // Returns the root part's bytes from the manager. If no root was identified, it falls back
        // to the original stream.
        return (root != null) ? envelope.destinationManager.GetAttachment(root.id) : is;
    }

    // Splits "key=value; key=value" parameters into a map, stripping quotes from the values
    private static Hashtable convert(String str) {
        // Splits on both ';' and '=' and pairs the tokens in order. Keys are trimmed, values only
        // lose their quotes, and a trailing unpaired token is dropped by the length-1 bound.
        String[] tokens = str.split(";|=");
        Hashtable map = new Hashtable();
        int i = 0;
        while (i < tokens.length - 1) {
            String key = tokens[i].trim();
            String value = tokens[i + 1].replace("\"", "");
            map.put(key, value);
            i += 2;
        }
        return map;
    }
}
