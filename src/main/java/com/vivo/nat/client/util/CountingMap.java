/*
 * ConcurrentHashMap that keeps its own entry counter, updated by the put and remove overrides, and
 * returns that counter from size.
 */
package com.vivo.nat.client.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountingMap<K, V> extends ConcurrentHashMap<K, V>
{
    private static final Logger log = LoggerFactory.getLogger(CountingMap.class);
    /**
     * Starts at 0 and is reset by clear. It only reflects mutations made through the overridden
     * methods below.
     */
    private final AtomicInteger count = new AtomicInteger(0);

    @Override
    public void clear()
    {
        super.clear();
        count.set(0);
    }

    @Override
    public V put(K key, V value)
    {
        V old = super.put(key, value);
        // ConcurrentHashMap rejects null values, so a null old value always means a new key. For
        // example, put(k, a) then put(k, b) leaves the count at 1.
        if (old == null)
        {
            count.incrementAndGet();
        }
        return old;
    }

    @Override
    public V putIfAbsent(K key, V value)
    {
        V v = super.putIfAbsent(key, value);
        if (v == null)
        {
            count.incrementAndGet();
        }
        return v;
    }

    @Override
    public V remove(Object key)
    {
        V v = super.remove(key);
        // A non-null return means an entry was actually removed; removing a missing key leaves the
        // count unchanged.
        if (v != null)
        {
            count.decrementAndGet();
        }
        return v;
    }

    @Override
    public boolean remove(Object key, Object value)
    {
        boolean remove = super.remove(key, value);
        if (remove)
        {
            count.decrementAndGet();
        }
        return remove;
    }

    @Override
    public int size()
    {
        return count.get();
    }
}
