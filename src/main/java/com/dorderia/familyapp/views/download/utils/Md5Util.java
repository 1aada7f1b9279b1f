/*
 * Computes a file's MD5 digest as an uppercase hex string. getFileMD5 memory-maps the whole file
 * read-only, feeds the buffer to MessageDigest, and passes the 16-byte result to bytes2Hex, which
 * gives 32 characters.
 */
package com.dorderia.familyapp.views.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String getFileMD5(File file) {
        // A missing file yields an empty string, the same result as a read or algorithm failure.
        if (!file.exists()) return "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            // The mapping covers offset 0 through file.length(), so the entire file is hashed in
            // one update call.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bb);
            return bytes2Hex(md5.digest());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }
        // This is reached only after a caught exception, once its stack trace is printed.
        return "";
    }

    //二进制转十六进制
    public static String bytes2Hex(byte[] bts) {
        char[] res = new char[bts.length << 1];//二进制字节数组的长度的 2 倍，就等于返回的十六进制表现形式的字符数组的长度。
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = 0;
        // 十六进制一位就等于二进制的四位，因此每个字节需要用十六进制的两位来表示。
        for (int i = 0; i < bts.length; i++) {
            // The unsigned shift and mask keep only the high nibble. For example, byte 0xAB (-85)
            // gives index 10, which is 'A', and the next line adds 'B'.
            res[j++] = hexDigits[(bts[i] >>> 4) & 0x0F];//把每个字节的前半部分的二进制数转化为十六进制的某位数字。
            res[j++] = hexDigits[(bts[i]) & 0x0F];//把每个字节的后半部分的二进制数转化为十六进制的某位数字。
        }
        return new String(res);
    }


}
