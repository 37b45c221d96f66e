/*
 * Decides whether a stored identifier needs updating by comparing three hashed values: the one
 * passed in as previously stored, the new one, and the one kept in persistent storage. The
 * constructor hashes the inputs, writes the stored value into storage when storage is empty, and
 * caches whatever storage then holds. shouldUpdate re-reads storage only if that cache is still
 * empty.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ProfileValueStore {

    private static final String TAG = TdLogger.buildTag(ProfileValueStore.class);

    private final String storeName;
    private final String keyName;

    private final String storedValue;
    private final String newValue;
    private final boolean forceUpdate;

    // local read-through cache
    private String savedId;

    public ProfileValueStore(@Nonnull ProfileConfig config, @Nonnull String storeName, @Nonnull String keyName,
                             @Nullable String storedValue, @Nullable String newValue,
                             boolean forceUpdate) {
        this.storeName = storeName;
        this.keyName = keyName;
        // A null or empty value is kept as it is, and any other value is replaced by its hash, so
        // every later comparison is between hashes.
        this.storedValue = StringHelper.isNullOrEmpty(storedValue) ? storedValue :
                StringHelper.hashId(storedValue.getBytes());

        this.newValue = StringHelper.isNullOrEmpty(newValue) ? newValue :
                StringHelper.hashId(newValue.getBytes());
        this.forceUpdate = forceUpdate;

        String value = ValueStorage.readValue(config, storeName, keyName);
        if (StringHelper.isNullOrEmpty(value)) {
            if (StringHelper.isNotEmpty(this.storedValue)) {
                ValueStorage.writeValue(config, storeName, keyName, this.storedValue);
                this.savedId = this.storedValue;
            }
        } else {
            this.savedId = value;
        }
    }

    public boolean shouldUpdate(@Nonnull ProfileConfig config) {
        // read through to storage when nothing is cached yet
        if (StringHelper.isNullOrEmpty(this.savedId)) {
            this.savedId = ValueStorage.readValue(config, storeName, keyName);
        }

        TdLogger.NoOp.debug(TAG, "saved id for key " + keyName + StringUtil2.decodeStringSecure("19794") + savedId +
                " the value retrieved before is " + storedValue);

        if (StringHelper.isNullOrEmpty(storedValue)) {
            // With no stored value, an update is due if a new value is present and the update is
            // forced, or if storage already holds an identifier.
            return (StringHelper.isNotEmpty(newValue) && forceUpdate) || StringHelper.isNotEmpty(savedId);
        }

        // Comparisons ignore case. A forced change of value, or any difference from the saved id,
        // triggers an update, and a null newValue or savedId counts as different.
        return (!storedValue.equalsIgnoreCase(newValue) && forceUpdate) || !storedValue.equalsIgnoreCase(savedId);
    }
}
