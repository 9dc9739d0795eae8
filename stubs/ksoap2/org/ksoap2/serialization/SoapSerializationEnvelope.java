/*
 * Stand-in for the ksoap2 SOAP client (see org.ksoap2.SoapEnvelope): writes bodyOut as the SOAP
 * request and reads the reply's response element into bodyIn.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Set by callers of .NET services; elements are written in the operation's namespace either way. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the response element, or null when it has none; throws a fault. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        KvmSerializable body = (KvmSerializable) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(OutputStream out) throws IOException {
        SoapObject so = (SoapObject) bodyOut;
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", envelopeNamespace());
        xml.startTag(envelopeNamespace(), "Envelope");
        xml.startTag(envelopeNamespace(), "Body");
        xml.setPrefix("", so.getNamespace());
        xml.startTag(so.getNamespace(), so.getName());
        for (int i = 0; i < so.getPropertyCount(); i++) {
            xml.startTag(so.getNamespace(), so.getPropertyName(i));
            Object value = so.getProperty(i);
            if (value != null) {
                xml.text(value.toString());
            }
            xml.endTag(so.getNamespace(), so.getPropertyName(i));
        }
        xml.endTag(so.getNamespace(), so.getName());
        xml.endTag(envelopeNamespace(), "Body");
        xml.endTag(envelopeNamespace(), "Envelope");
        xml.endDocument();
    }

    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(in, "UTF-8");
            while (!(p.next() == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
                if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("no SOAP Body in the reply");
                }
            }
            p.nextTag();
            if ("Fault".equals(p.getName())) {
                // The whole fault's text becomes one message here, whereas ksoap2 reads the fault
                // code and fault string into separate fields.
                bodyIn = new SoapFault(readAll(p));
                return;
            }
            SoapObject response = new SoapObject(p.getNamespace(), p.getName());
            while (p.nextTag() == XmlPullParser.START_TAG) {
                String name = p.getName();
                String namespace = p.getNamespace();
                boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
                // Each child is flattened to its text here, whereas ksoap2 parses a child with
                // nested elements into its own SoapObject.
                String text = readAll(p);
                response.addProperty(name, new SoapPrimitive(namespace, name, nil ? null : text));
            }
            bodyIn = response;
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The text inside the current element, its own and its children's, up to its end tag. */
    private static String readAll(XmlPullParser p) throws IOException, org.xmlpull.v1.XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        return text.toString();
    }
}
