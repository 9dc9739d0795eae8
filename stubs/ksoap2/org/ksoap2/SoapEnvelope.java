/*
 * Stand-in for the ksoap2 SOAP client, which no Maven registry serves: only the members the app
 * calls. See stubs/ksoap2/README in the project README.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    /** The request's body element. */
    public Object bodyOut;
    /** The reply's body element: a SoapObject, or a SoapFault when the service answered a fault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public String envelopeNamespace() {
        return version == VER12 ? ENV12 : ENV11;
    }
}
