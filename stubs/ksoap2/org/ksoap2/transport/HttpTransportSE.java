/*
 * Stand-in for the ksoap2 SOAP client (see org.ksoap2.SoapEnvelope): POSTs the envelope to the
 * service address over HttpURLConnection and parses the reply into it.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /**
     * Kept but unused here; in ksoap2, debug makes the transport keep the request and response
     * dumps.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (envelope.version == SoapEnvelope.VER12) {
                conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            } else {
                conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                conn.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            }
            try (OutputStream out = conn.getOutputStream()) {
                soap.write(out);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                soap.parse(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
