/*
 * Callback contract for submitting a deposit: the implementation gets the current Activity and the
 * submission data, and reports a continuation through completion.
 */
package com.alvetec.rdcframework.api;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface RDCDepositSubmitDelegate {
    void depositSubmit(@NotNull Activity activity, @NotNull RDCDepositSubmit rdcDepositSubmit, @NotNull Function1<? super RDCDepositContinuation, Unit> completion);
}
