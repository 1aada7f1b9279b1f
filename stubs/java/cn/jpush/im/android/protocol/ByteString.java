// Stand-in for the JMessage SDK internals (the SDK can't be had): the bytes of a protocol field.
package cn.jpush.im.android.protocol;

import java.nio.charset.StandardCharsets;

public final class ByteString {

    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFromUtf8(String text) {
        return new ByteString(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    public String toStringUtf8() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
