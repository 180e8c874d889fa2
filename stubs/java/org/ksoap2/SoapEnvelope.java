// Stand-in for the outside SOAP client library's SoapEnvelope (not served by any registry here): a
// SOAP 1.1 envelope that writes the request body and reads the answer body into
// SoapPrimitive/SoapObject trees, or a SoapFault. Only the members the app uses.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The request body (a SoapObject). */
    public Object bodyOut;
    /** The answer body: the response SoapObject, or a SoapFault. */
    public Object bodyIn;

    /**
     * The version is ignored and SOAP 1.1 is always written, whereas ksoap2's envelope stores the
     * version and picks its namespaces from it.
     */
    public SoapEnvelope(int version) {
    }

    /** The whole request document. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            String ns = method.getNamespace() == null ? "" : method.getNamespace();
            // .NET style: the method element declares its namespace as the default one.
            sb.append('<').append(method.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
            writeProperties(sb, method);
            sb.append("</").append(method.getName()).append('>');
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
    }

    /** Escapes text for an element or attribute value; drops characters XML 1.0 can't carry. */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** Reads an answer document; the first element inside Body becomes bodyIn. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        bodyIn = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    boolean fault = "Fault".equals(parser.getName());
                    Object body = readElement(parser);
                    bodyIn = fault ? toFault(body) : body;
                }
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("no SOAP Body in the answer");
    }

    /** At a START_TAG: an element with child elements becomes a SoapObject, else a SoapPrimitive. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                Object child = readElement(parser);
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                object.addProperty(childName, child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        return object != null ? object : new SoapPrimitive(text.toString());
    }

    private static SoapFault toFault(Object body) {
        if (!(body instanceof SoapObject)) {
            return new SoapFault(null, body.toString(), null);
        }
        SoapObject f = (SoapObject) body;
        Object code = f.getProperty("faultcode");
        Object string = f.getProperty("faultstring");
        Object detail = f.getProperty("detail");
        return new SoapFault(code == null ? null : code.toString(),
                string == null ? null : string.toString(), detail == null ? null : detail.toString());
    }
}
