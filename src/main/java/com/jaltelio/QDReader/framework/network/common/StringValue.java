/*
 * Interface for an object holding one readable and writable string.
 */
package com.jaltelio.QDReader.framework.network.common;

public interface StringValue {

    void setValue(String value);

    String getValue();

}
