// Stand-in for the JMessage SDK internals (the SDK can't be had): JSON shapes of the service's replies.
package cn.jpush.im.android.tasks;

public final class JsonModels {

    /** A contact's note name and note text. */
    public static class ContactInfoEntity {
        public String memo_name;
        public String memo_others;
    }
}
