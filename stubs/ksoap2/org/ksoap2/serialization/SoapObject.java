/*
 * Stand-in for the ksoap2 SOAP client (see org.ksoap2.SoapEnvelope): an element with ordered,
 * named children; the request's operation and the reply's response element.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject implements KvmSerializable {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    @Override
    public Object getProperty(int index) {
        return values.get(index);
    }

    @Override
    public int getPropertyCount() {
        return values.size();
    }
}
