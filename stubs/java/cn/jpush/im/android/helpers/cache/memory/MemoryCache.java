// Stand-in for the JMessage SDK internals (the SDK can't be had): a cache held in memory.
package cn.jpush.im.android.helpers.cache.memory;

import java.util.Collection;

public interface MemoryCache<K, V> {

    void put(K key, V value);

    V get(K key);

    void clear();

    Collection<V> values();
}
