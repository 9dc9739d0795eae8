/*
 * Stand-in for the ksoap2 SOAP client (see org.ksoap2.SoapEnvelope): a leaf element's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** The element's text, or null for an element marked nil. */
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
