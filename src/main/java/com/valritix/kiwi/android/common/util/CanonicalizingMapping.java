/*
 * Function that returns one shared instance per input: the delegate computes a value, and a
 * weak-valued concurrent cache keeps the first value stored for that input while it is still
 * reachable elsewhere.
 */
package com.valritix.kiwi.android.common.util;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

public final class CanonicalizingMapping<F, T> implements Function<F, T> {

    private final ConcurrentMap<F, T> cache = new MapMaker().weakValues().makeMap();
    private final Function<F, T> delegate;

    private CanonicalizingMapping(final Function<F, T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T apply(final F input) {
        // The delegate runs on every call, even when a cached value already exists.
        final T newValue = delegate.apply(input);
        // putIfAbsent returns the earlier value, or null when this call stored newValue.
        final T cachedValue = cache.putIfAbsent(input, newValue);
        return (cachedValue == null ? newValue : cachedValue);
    }

    public static <F, T> CanonicalizingMapping<F, T> withDelegate(final Function<F, T> delegate) {
        return new CanonicalizingMapping<F, T>(delegate);
    }

    public static <T> CanonicalizingMapping<Object, T> constant(final T value) {
        return withDelegate(Functions.constant(value));
    }
}
