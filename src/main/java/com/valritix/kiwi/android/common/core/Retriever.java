package com.valritix.kiwi.android.common.core;

/**
 * Represents a way of retrieving data.
 *
 * @param <K> the type of key.
 * @param <V> the type of value associated with the key, also the return type.
 */
public interface Retriever<K, V> {

    /**
     * Retrieves the data associated with the given key.
     *
     * @param key the key to retrieve.
     *
     * @return the data associated to this retrieval.
     *
     * @throws Exception if the retrieval could not be accomplished.
     */
    V retrieve(K key) throws Exception;
}
