/*
 * Stand-in for Chilkat's CkXml (com.chilkatsoft, a licensed native library that no registry
 * serves): an XML element tree with a current node. LoadXml/LoadXmlFile parse with kxml2;
 * NewChild2 adds a child to the current node, GetChild2 moves to a child, GetRoot2 back to the
 * root; AddAttribute adds to the current node; getXml writes the whole tree; tagContent finds the
 * first element with a tag and returns its text.
 */
package com.chilkatsoft;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class CkXml {
    private static class Node {
        String tag;
        String content = "";
        final ArrayList<String[]> attributes = new ArrayList<String[]>();
        final ArrayList<Node> children = new ArrayList<Node>();

        Node(String tag) {
            this.tag = tag;
        }
    }

    private Node root = new Node("unnamed");
    private Node current = root;
    private String lastError = "";

    public CkXml() {
    }

    public boolean LoadXml(String xml) {
        return load(new StringReader(xml == null ? "" : xml));
    }

    public boolean LoadXmlFile(String path) {
        try {
            return load(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        } catch (Exception e) {
            lastError = "Cannot read " + path + ": " + e;
            return false;
        }
    }

    private boolean load(Reader reader) {
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(reader);
            ArrayList<Node> open = new ArrayList<Node>();
            Node loaded = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Node node = new Node(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.attributes.add(new String[]{parser.getAttributeName(i), parser.getAttributeValue(i)});
                    }
                    if (open.isEmpty()) {
                        loaded = node;
                    } else {
                        open.get(open.size() - 1).children.add(node);
                    }
                    open.add(node);
                } else if (event == XmlPullParser.END_TAG) {
                    open.remove(open.size() - 1);
                } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                    open.get(open.size() - 1).content += parser.getText().trim();
                }
            }
            reader.close();
            if (loaded == null) {
                lastError = "No XML document element.";
                return false;
            }
            root = current = loaded;
            return true;
        } catch (Exception e) {
            lastError = "Cannot parse the XML: " + e;
            return false;
        }
    }

    public boolean AddAttribute(String name, String value) {
        current.attributes.add(new String[]{name, value});
        return true;
    }

    public void NewChild2(String tag, String content) {
        Node child = new Node(tag);
        child.content = content == null ? "" : content;
        current.children.add(child);
    }

    public boolean GetChild2(int index) {
        if (index < 0 || index >= current.children.size()) {
            lastError = "No child at index " + index;
            return false;
        }
        current = current.children.get(index);
        return true;
    }

    public void GetRoot2() {
        current = root;
    }

    public String getXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
        write(root, xml);
        return xml.toString();
    }

    private static void write(Node node, StringBuilder xml) {
        xml.append('<').append(node.tag);
        for (String[] attribute : node.attributes) {
            xml.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
        }
        xml.append('>').append(escape(node.content));
        for (Node child : node.children) {
            write(child, xml);
        }
        xml.append("</").append(node.tag).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Text of the first element (depth first from the root) with this tag, or null. */
    public String tagContent(String tag) {
        Node node = find(root, tag);
        return node == null ? null : node.content;
    }

    private static Node find(Node node, String tag) {
        if (node.tag.equals(tag)) {
            return node;
        }
        for (Node child : node.children) {
            Node found = find(child, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public String lastErrorText() {
        return lastError;
    }
}
