/*
 * Registers a broadcast receiver that pauses the given profiling instance when the screen turns
 * off. Any other delivered action resumes profiling only if it equals a separately decoded string,
 * so an action that is registered but does not match that string is ignored. The receiver holds
 * the profiling object it was created with and calls it directly from onReceive.
 */
package com.dalsalio.internal.risk.profiling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalsalio.TrustDefender.RL.TMXProfiling;
import com.dalsalio.internal.rl.profiling.TdLogger;

import app.strings.StringUtil2;

import javax.annotation.Nonnull;

/**
 * A broadcast receiver that pauses profiling when the screen turns off and resumes it on a second registered action.
 *
 */
public class ScreenStateReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = TdLogger.buildTag(ScreenStateReceiver.class);

    public TMXProfiling profiling;

    private ScreenStateReceiver(TMXProfiling profiling_)
    {
        this.profiling = profiling_;
    }

    /**
     * Logs and returns without registering when the holder or its wrapped context is null. Each
     * call builds and registers a new receiver instance, so calling it twice delivers every
     * matching broadcast twice.
     */
    public static void register(TMXProfiling profilingInstance, ContextHolder context)
    {
        if ((context == null) || (context.context == null))
        {
            TdLogger.logUnexpectedError(LOG_TAG, StringUtil2.decodeStringSecure("17359"));
            return;
        }

        IntentFilter lifeCycleFilter = new IntentFilter();
        lifeCycleFilter.addAction(StringUtil2.decodeStringSecure("17358"));
        lifeCycleFilter.addAction(Intent.ACTION_SCREEN_OFF);

        context.context.registerReceiver(new ScreenStateReceiver(profilingInstance), lifeCycleFilter);
    }

    @Override
    public void onReceive(Context context, @Nonnull Intent intent)
    {
        // The constant is the receiver of equals, so a null action falls to the else branch, where
        // the decoded string's equals also returns false and nothing happens.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            profiling.pauseProfiling();
        }
        else
        {
            String action = intent.getAction();
            if (StringUtil2.decodeStringSecure("17360").equals(action))
            {
                profiling.resumeProfiling();
            }
        }
    }
}
