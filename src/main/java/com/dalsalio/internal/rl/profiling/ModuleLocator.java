package com.dalsalio.internal.rl.profiling;

import javax.annotation.Nullable;

/**
 * Finds the library file name of a loaded module.
 */
public interface ModuleLocator {

    @Nullable
    String getModuleFileName(String moduleType);
}
