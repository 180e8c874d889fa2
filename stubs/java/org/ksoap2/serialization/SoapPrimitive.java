// Stand-in for the outside SOAP client library's SoapPrimitive: an answer element that holds only
// text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value == null ? "" : value;
    }

    /** The element's text ("" when empty). */
    @Override
    public String toString() {
        return value;
    }
}
