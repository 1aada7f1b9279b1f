// Stand-in for the JMessage SDK internals (the SDK can't be had): the base of the handlers of one kind of service event: a batch of events is first applied (collected),
// then synced (acted on), and the callback told the result.
package cn.jpush.im.android.helpers.event;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class EventHandler<E> {

    /** True when the batch asks for a full re-sync instead of single changes. */
    protected boolean isSync;

    protected abstract void applyEvents(String slotData, List<E> events, int notificationType);

    protected abstract void syncEvents(List<E> events, BasicCallback callback);
}
