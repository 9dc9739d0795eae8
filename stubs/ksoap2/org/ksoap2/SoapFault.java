/*
 * Stand-in for the ksoap2 SOAP client (see SoapEnvelope): the fault a service answered with.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String message) {
        super(message);
    }
}
