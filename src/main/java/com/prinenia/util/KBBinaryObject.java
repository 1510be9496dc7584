/*
 * Values that report a byte length and copy to or from a byte array at an offset.
 */
package com.prinenia.util;

public interface KBBinaryObject {

    int lengthInBytes();

    void setByteValue(byte[] bytes, int offset);

    void toBytes(byte[] bytes, int offset);
}
