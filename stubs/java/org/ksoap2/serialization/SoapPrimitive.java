// Stand-in for the outside SOAP client library's SoapPrimitive: an answer element that holds only
// text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value == null ? "" : value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** The element's text ("" when empty). */
    @Override
    public String toString() {
        return value;
    }
}
