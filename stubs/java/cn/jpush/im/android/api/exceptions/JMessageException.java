// Stand-in for the JMessage SDK API (the SDK can't be had): the checked error of the SDK's storage layer.
package cn.jpush.im.android.api.exceptions;

public class JMessageException extends Exception {

    public JMessageException(String message) {
        super(message);
    }
}
