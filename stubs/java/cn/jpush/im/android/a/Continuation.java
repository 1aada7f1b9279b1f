// Stand-in for the JMessage SDK's task continuation (the SDK can't be had): work that runs when a Task completes.
package cn.jpush.im.android.a;

public interface Continuation<T, R> {

    R then(Task<T> task) throws Exception;
}
