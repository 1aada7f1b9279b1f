// Stand-in for the JMessage SDK API (the SDK can't be had): the base of the events that carry messages.
package cn.jpush.im.android.api.event;

public abstract class MessageBaseEvent {

    /**
     * Both values are dropped, while the SDK's event returns them from getResponseCode and
     * getResponseDesc.
     */
    protected MessageBaseEvent(int responseCode, String responseDesc) {
    }
}
