/*
 * Stand-in for the ksoap2 SOAP client (see org.ksoap2.SoapEnvelope): positional access to the
 * children of a SOAP element.
 */
package org.ksoap2.serialization;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();
}
