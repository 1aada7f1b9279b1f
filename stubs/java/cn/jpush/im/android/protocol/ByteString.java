// Stand-in for the JMessage SDK internals (the SDK can't be had): the bytes of a protocol field.
package cn.jpush.im.android.protocol;

import java.nio.charset.StandardCharsets;

public final class ByteString {

    private byte[] bytes;

    public String toStringUtf8() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
