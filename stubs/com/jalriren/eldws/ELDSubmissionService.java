/*
 * Stand-in for the authority's ELD submission web service (ELDSubmissionService.svc: SOAP 1.2 with
 * WS-Addressing 1.0). It listens on 127.0.0.1 only, over plain HTTP, at POST
 * /ELDSubmissionService.svc, and answers Submit as the service's contract says:
 * - a well-formed file: Status Valid, ErrorCount 0 and a fresh SubmissionId GUID;
 * - a malformed file (ELDIdentifier not 6 letters or digits, ELDRegistrationId not 4, empty file
 *   name or body): Status Error with one ValidationError per problem, and ErrorCount to match;
 * - a malformed envelope (not SOAP 1.2, no Submit/data, another Action): a SOAP 1.2 Fault, HTTP 500.
 * Replies echo the request's MessageID in RelatesTo. Elements are matched by local name. Each
 * answered submission is recorded, Test flag included.
 */
package com.jalriren.eldws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class ELDSubmissionService {
    public static final String PATH = "/ELDSubmissionService.svc";

    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String ADDRESSING = "http://www.w3.org/2005/08/addressing";
    static final String NS = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
    static final String ACTION_SUBMIT = NS + "/IELDSubmissionService/Submit";

    private HttpServer server;
    private final List<ELDSubmission> submissions = new ArrayList<ELDSubmission>();

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free port.
     */
    public ELDSubmissionService start(int port) throws IOException {
        // Plain HTTP on the loopback address with no client certificate check, whereas the real
        // submission service is reached over HTTPS and authenticates the ELD provider by
        // certificate.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * The submissions answered so far (faults are not submissions), oldest first.
     */
    public synchronized List<ELDSubmission> submissions() {
        return new ArrayList<ELDSubmission>(submissions);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] request = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, null);
            return;
        }
        if (contentType == null || !contentType.toLowerCase().startsWith("application/soap+xml")) {
            // a SOAP 1.1 (text/xml) or other body: the binding takes SOAP 1.2 only
            reply(exchange, 415, null);
            return;
        }
        String messageId = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element envelope = doc.getDocumentElement();
            if (!"Envelope".equals(envelope.getLocalName()) || !SOAP12.equals(envelope.getNamespaceURI()))
                throw new IllegalArgumentException("The message is not a SOAP 1.2 envelope.");
            Element header = child(envelope, "Header");
            Element body = child(envelope, "Body");
            messageId = text(child(header, "MessageID"));
            String action = text(child(header, "Action"));
            if (!ACTION_SUBMIT.equals(action))
                throw new IllegalArgumentException("The message with Action '" + action + "' cannot be processed at the receiver.");
            Element data = child(child(body, "Submit"), "data");
            if (data == null)
                throw new IllegalArgumentException("The message has no Submit/data element.");

            ELDSubmission submission = new ELDSubmission();
            submission.messageId = messageId;
            submission.to = text(child(header, "To"));
            submission.eldIdentifier = text(child(data, "ELDIdentifier"));
            submission.eldRegistrationId = text(child(data, "ELDRegistrationId"));
            submission.outputFileBody = text(child(data, "OutputFileBody"));
            submission.outputFileComment = text(child(data, "OutputFileComment"));
            submission.outputFilename = text(child(data, "OutputFilename"));
            submission.test = xsdBoolean(text(child(data, "Test")));
            validate(submission);
            synchronized (this) {
                submissions.add(submission);
            }
            reply(exchange, 200, submitResponse(submission));
        } catch (Exception e) {
            reply(exchange, 500, fault(messageId, e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    /**
     * Only the identifier lengths and a non-blank file name and body are checked here. The body's
     * lines are never parsed, so a file that the real service would reject for its content is
     * answered Valid here.
     */
    private static void validate(ELDSubmission submission) {
        if (submission.eldIdentifier == null || !submission.eldIdentifier.matches("[A-Za-z0-9]{6}"))
            submission.errors.add("ELDIdentifier must be 6 letters or digits.");
        if (submission.eldRegistrationId == null || !submission.eldRegistrationId.matches("[A-Za-z0-9]{4}"))
            submission.errors.add("ELDRegistrationId must be 4 letters or digits.");
        if (submission.outputFilename == null || submission.outputFilename.trim().isEmpty())
            submission.errors.add("OutputFilename is empty.");
        if (submission.outputFileBody == null || submission.outputFileBody.trim().isEmpty())
            submission.errors.add("OutputFileBody is empty.");
        submission.status = submission.errors.isEmpty() ? "Valid" : "Error";
        submission.submissionId = UUID.randomUUID().toString();
    }

    private static String submitResponse(ELDSubmission submission) {
        StringBuilder errors = new StringBuilder();
        for (String error : submission.errors) {
            errors.append("<ValidationError><Detail i:nil=\"true\"/><End>0</End><ErrorType>Error</ErrorType><Line>0</Line>")
                    .append("<Message>").append(escape(error)).append("</Message><Start>0</Start></ValidationError>");
        }
        return "<s:Envelope xmlns:s=\"" + SOAP12 + "\" xmlns:a=\"" + ADDRESSING + "\">"
                + "<s:Header><a:Action s:mustUnderstand=\"1\">" + ACTION_SUBMIT + "Response</a:Action>"
                + relatesTo(submission.messageId) + "</s:Header>"
                + "<s:Body><SubmitResponse xmlns=\"" + NS + "\">"
                + "<SubmitResult xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<Broadcast i:nil=\"true\"/>"
                + "<ErrorCount>" + submission.errors.size() + "</ErrorCount>"
                + "<Errors>" + errors + "</Errors>"
                + "<Status>" + submission.status + "</Status>"
                + "<SubmissionId>" + submission.submissionId + "</SubmissionId>"
                + "</SubmitResult></SubmitResponse></s:Body></s:Envelope>";
    }

    private static String fault(String messageId, String reason) {
        return "<s:Envelope xmlns:s=\"" + SOAP12 + "\" xmlns:a=\"" + ADDRESSING + "\">"
                + "<s:Header><a:Action s:mustUnderstand=\"1\">" + ADDRESSING + "/soap/fault</a:Action>"
                + relatesTo(messageId) + "</s:Header>"
                + "<s:Body><s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code>"
                + "<s:Reason><s:Text xml:lang=\"en\">" + escape(reason) + "</s:Text></s:Reason>"
                + "</s:Fault></s:Body></s:Envelope>";
    }

    private static String relatesTo(String messageId) {
        return messageId == null ? "" : "<a:RelatesTo>" + escape(messageId) + "</a:RelatesTo>";
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        if (xml == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = xml.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * The first child element with this local name, or null.
     */
    private static Element child(Element parent, String localName) {
        if (parent == null)
            return null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName()))
                return (Element) node;
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }

    private static boolean xsdBoolean(String value) {
        if (value == null)
            return false;
        value = value.trim();
        if (value.equals("true") || value.equals("1"))
            return true;
        if (value.equals("false") || value.equals("0"))
            return false;
        throw new IllegalArgumentException("Test '" + value + "' is not a boolean.");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1)
            bos.write(buffer, 0, n);
        is.close();
        return bos.toByteArray();
    }
}
