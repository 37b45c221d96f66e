package com.dalsalio.internal.risk.profiling;

import java.util.Locale;

/**
 * The device's language, as a language tag.
 */
public final class LocaleInfo {

    public static final String LANGUAGE = Locale.getDefault().toLanguageTag();

    private LocaleInfo() {
    }
}
