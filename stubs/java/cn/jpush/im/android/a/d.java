// Stand-in for the JMessage SDK's task continuation under its short name (the SDK can't be had): the form that
// DbOperations chains onto an e, returning the next task.
package cn.jpush.im.android.a;

public interface d<T, R> {

    R then(e<T> task) throws Exception;
}
