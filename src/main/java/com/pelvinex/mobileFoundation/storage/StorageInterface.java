package com.pelvinex.mobileFoundation.storage;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface defines StorageInterface's API
 */
public interface StorageInterface {

    /**
     * this will delete all items from the local storage
     */
    void clear();

    /**
     * This will return all keys
     * @return Set with all keys
     */
    @NotNull Set<String>  getAllKeys();

    /**
     * This will return all StorageItems as a Map
     * @return Map with all entities
     */
    @NotNull Map<String,?>  getAll();

    /**
     * This will return the whole item found related to the key
     * @param key is the identifier of the object
     * @return the int value associated with the key
     */
    @Nullable Integer getInt(@NotNull String key);

    /**
     * This will save the item in the storage
     * @param key is the identifier of the object
     * @param value int value
     */
    void put(@NotNull String key, int value);

    /**
     * This will return the whole item found related to the key
     * @param key is the identifier of the object
     * @return the long value associated with the key
     */
    @Nullable Long getLong(@NotNull String key);

    /**
     * This will save the item in the storage
     * @param key is the identifier of the object
     * @param value long value
     */
    void put(@NotNull String key, long value);

    /**
     * This will return the whole item found related to the key
     * @param key is the identifier of the object
     * @return the float value associated with the key
     */
    @Nullable Float getFloat(@NotNull String key);

    /**
     * This will save the item in the storage
     * @param key is the identifier of the object
     * @param value float value
     */
    void put(@NotNull String key, float value);

    /**
     * This will return the whole item found related to the key
     * @param key is the identifier of the object
     * @return the boolean value associated with the key
     */
    @Nullable Boolean getBoolean(@NotNull String key);

    /**
     * This will save the item in the storage
     * @param key is the identifier of the object
     * @param value boolean value
     */
    void put(@NotNull String key, boolean value);

    /**
     * This will return the whole item found related to the key
     * @param key is the identifier of the object
     * @return the String value associated with the key
     */
    @Nullable String getString(@NotNull String key);


    /**
     * This will save the item in the storage
     * @param key is the identifier of the object
     * @param value String to store
     */
    void put(@NotNull String key, @NotNull String value);

    /**
     * This will return the whole item found related to the key
     * @param key is the identifier of the object
     * @return a set of Strings associated with the key
     */
    @Nullable Set<String>  getStringSet(@NotNull String key);

    /**
     * This will save the item in the storage
     * @param key is the identifier of the object
     * @param value set of String's to store
     */
    void put(@NotNull String key, @NotNull Set<String>  value);

    /**
     * this will remove from the local storage the item found by the key
     * @param key the identifier of the object that needs to be delete from local storage
     */
    void remove(@NotNull String key);
}
