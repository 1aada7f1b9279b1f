/*
 * Callback that receives a byte array together with begin and end int positions.
 */
package com.dorderia.familyapp.cores.utils;

public interface RecordStreamListener {
    public void recordOfByte(byte[] data, int begin, int end);
}
