// Stand-in for the JMessage SDK internals (the SDK can't be had): the plain memory cache: a synchronized map.
package cn.jpush.im.android.helpers.cache.memory.impl;

import cn.jpush.im.android.helpers.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultMemoryCache<K, V> implements MemoryCache<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();

    @Override
    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }

    @Override
    public synchronized Collection<V> values() {
        return new ArrayList<>(map.values());
    }
}
