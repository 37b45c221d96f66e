package com.dalsalio.internal.rl.profiling;

import android.util.Log;

import app.strings.StringUtil2;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Logging helpers. Most log calls are written only when the tag is loggable
 * at the given level and logging has not been disabled at run time.
 */
public final class TdLogger {

    /**
     * Constant String tag for Logging
     */
    private static final String TAG = "TrustDefender";
    /**
     * Max tag length
     */
    private final static int MAX_TAG_LENGTH = 23;
    /**
     * This is a compile-time constant, so isTestMode always returns false.
     */
    private static final boolean DEBUG_ENABLED = false;

    /**
     * The info, warning and throwable-logging methods check this flag through isLoggable. The
     * error methods and the "Unexpected ERROR" methods do not check it.
     */
    private static boolean loggingDisabled = false;

    /**
     * Debug logging flag; always false in this build.
     *
     * @return false
     */
    public static boolean isTestMode() {
        return DEBUG_ENABLED;
    }

    /**
     * Logs the text with error level if the tag is loggable at that level.
     * Does not check whether logging was disabled at run time.
     *
     * @param contextName tag to log with
     * @param infoTxt     the main text to log
     */
    public static void logError(String contextName, String infoTxt) {
        if (Log.isLoggable(contextName, Log.ERROR))
            Log.e(contextName, infoTxt);
    }

    /**
     * Logs the text with info level
     *
     * @param contextName tag to log with
     * @param infoTxt     the main text to log
     */
    public static void logInfo(String contextName, String infoTxt) {
        if (isLoggable(contextName, Log.INFO))
            Log.i(contextName, infoTxt);
    }

    /**
     * Formats the message with {@link #formatMessage(String, Object...)} and
     * logs it with warning level
     *
     * @param contextName tag to log with
     * @param format      format string
     * @param paramsObj   arguments for the format string
     */
    public static void logWarningFormatted(String contextName, String format, String... paramsObj) {
        // Formatting runs before logWarning checks the level, so its cost and any
        // InvalidParameterException happen even when nothing is written.
        logWarning(contextName, formatMessage(format, paramsObj));
    }

    /**
     * Formats the message with {@link #formatMessage(String, Object...)} and
     * logs it with info level
     *
     * @param contextName tag to log with
     * @param format      format string
     * @param paramsO     arguments for the format string
     */
    public static void logInfoFormatted(String contextName, String format, String... paramsO) {
        // Formatting happens only after the loggable check, so a count mismatch throws here only
        // when info logging is on.
        if (isLoggable(contextName, Log.INFO))
            Log.i(contextName, formatMessage(format, paramsO));
    }

    /**
     * Formats the message prefixed with "Unexpected ERROR: " and always logs
     * it with warning level
     *
     * @param contextName tag to log with
     * @param format      format string
     * @param paramsObj   arguments for the format string
     */
    public static void logUnexpectedErrorFormatted(String contextName, String format, String... paramsObj) {
        // No loggable or disabled check is made, so this is written even after
        // setLoggingDisabled(true).
        Log.w(contextName, formatMessage("Unexpected ERROR: " +
                format, paramsObj));
    }

    /**
     * Replaces each match of the placeholder pattern in msg with the next
     * argument in order. Returns an empty string if msg or objs is null.
     *
     * @throws InvalidParameterException if the number of placeholders and
     *                                   arguments differ
     */
    public static String formatMessage(@Nullable String msg, @Nullable Object... objs) {
        // A null format or a null argument array gives an empty message instead of an exception. A
        // single null argument arrives as a one-element array, so it still reaches the loop.
        if (msg == null || objs == null)
            return "";
        Matcher m = PLACEHOLDER_PATTERN.matcher(msg);
        // appendReplacement and appendTail are called with this StringBuffer, so it collects the
        // text in order.
        StringBuffer sb = new StringBuffer();
        for (Object obj : objs)
            if (m.find())
                m.appendReplacement(sb, obj != null ? Matcher.quoteReplacement(String.valueOf(obj)) : StringUtil2.decodeStringSecure("19575"));
            else throw new InvalidParameterException("Incorrect number of arguments for this format string");
        // Once every argument is used, a placeholder that is still left also throws, so the counts
        // must match exactly. With no placeholders and an empty argument array, msg is returned
        // unchanged.
        if (m.find())
            throw new InvalidParameterException("Incorrect number of arguments for this format string");

        return m.appendTail(sb).toString();
    }

    /**
     * Given the calling class, constructs tag for logging, cut to the max tag length
     */
    @Nonnull
    public static String buildTag(@Nonnull Class<?> callingClass) {
        String tag = StringUtil2.decodeStringSecure("19576") + callingClass.getSimpleName();
        // Android's Log.isLoggable rejects tags longer than 23 characters on older API levels. A
        // prefix plus class name totaling 35 characters keeps only its first 23.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * Checks if logging is enabled
     *
     * @see #setLoggingDisabled(boolean)
     */
    public static boolean isLoggingEnabled() {
        return !loggingDisabled;
    }

    /**
     * Checks if logging was not disabled and the tag is loggable at the level.
     *
     * @param tag Tag to check for logging
     * @param level The level of log message
     * @return true if logging is enabled, otherwise - false
     */
    private static boolean isLoggable(String tag, int level) {
        // Both conditions must hold: logging was not disabled at run time, and the platform allows
        // this tag at this level.
        return !loggingDisabled && Log.isLoggable(tag, level);
    }


    /**
     * Logs the text and the exception with info level
     *
     * @param contextName tag to log with
     * @param msg         the main text to log
     * @param tr          exception to log (may be null)
     */
    public static void logInfoWithThrowable(String contextName, String msg, Throwable tr) {
        if (isLoggable(contextName, Log.INFO))
            Log.i(contextName, msg, tr);

    }

    /**
     * Formats the message with {@link #formatMessage(String, Object...)} and
     * logs it with error level
     *
     * @param contextName tag to log with
     * @param format      format string
     * @param params      arguments for the format string
     */
    public static void logErrorFormatted(String contextName, String format, String... params) {
        // Formatting runs before logError checks the level, so a count mismatch throws even when
        // error logging is off.
        logError(contextName, formatMessage(format, params));
    }

    /**
     * Logs the text and the exception with warning level
     *
     * @param contextName tag to log with
     * @param infoTxt     the main text to log
     * @param tr          exception to log
     */
    public static void logWarningWithThrowable(String contextName, String infoTxt, Throwable tr) {
        if (isLoggable(contextName, Log.WARN))
            Log.w(contextName, infoTxt, tr);
    }

    /**
     * Logs the text with warning level
     *
     * @param contextName tag to log with
     * @param infoTxt     the main text to log
     */
    public static void logWarning(String contextName, String infoTxt) {
        if (isLoggable(contextName, Log.WARN))
            Log.w(contextName, infoTxt);
    }

    /**
     * Always logs the text prefixed with "Unexpected ERROR: " with warning level
     *
     * @param contextName tag to log with
     * @param infoTxt     the main text to log
     */
    public static void logUnexpectedError(String contextName, String infoTxt) {
        // No loggable or disabled check is made, so this is written even after
        // setLoggingDisabled(true).
        Log.w(contextName, "Unexpected ERROR: " + infoTxt);
    }

    /**
     * Logs the text and the exception with error level if the tag is loggable
     * at that level. Does not check whether logging was disabled at run time.
     *
     * @param contextName tag to log with
     * @param infoTxt     the main text to log
     * @param tr          exception to log
     */
    public static void logErrorWithThrowable(String contextName, String infoTxt, Throwable tr) {
        if (Log.isLoggable(contextName, Log.ERROR))
            Log.e(contextName, infoTxt, tr);
    }

    /**
     * Stores in the profiling config whether verbose logging is on for the
     * checked tag.
     *
     * @return true if verbose logging is on, otherwise false
     */
    public static boolean initDebugState() {
        final boolean testMode;
        // This goes through isLoggable, so after setLoggingDisabled(true) the config gets 0 even
        // when the tag is loggable at verbose. Disabling logging before this call changes its
        // result.
        if (isLoggable(StringUtil2.decodeStringSecure("19574"), Log.VERBOSE)) {
            testMode = true;
            // The config stores 1 when verbose logging is on and 0 when it is off.
            NativeGatherer.getInstance().setInfoLogging(1);
        } else {
            testMode = false;
            NativeGatherer.getInstance().setInfoLogging(0);
        }
        return testMode;
    }

    /**
     * Compiled once when the class is initialized and shared by every formatMessage call.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile(StringUtil2.decodeStringSecure("19573"));

    /**
     * Disables or re-enables the logging that is checked with {@link #isLoggable(String, int)}.
     */
    public static void setLoggingDisabled(boolean disabled) {
        TdLogger.loggingDisabled = disabled;
    }

    /**
     * All members are static, so no instances are made.
     */
    private TdLogger() {
    }

    /**
     * Logging functions that do not log anything
     */
    public static class NoOp {
        /**
         * All members are static, so no instances are made.
         */
        private NoOp() {
        }

        /** Does nothing.
         *
         * @param contextName tag
         * @param infoTxt the main text (ignored)
         * @param tr exception (ignored)
         */
        public static void errorWithThrowable( String contextName, String infoTxt, Throwable tr ) {
        }

        /** Does nothing.
         *
         * @param contextName tag
         * @param infoTxt
         *            the main text (ignored)
         */
        public static void error( String contextName, String infoTxt ) {
        }

        /** Does nothing.
        *
        * @param contextName tag
        * @param infoTxt the main text (ignored)
        * @param tr exception (ignored)
        */
       public static void warnWithThrowable( String contextName, String infoTxt, Throwable tr ) {
       }

       /** Does nothing.
        *
        * @param contextName tag
        * @param infoTxt
        *            the main text (ignored)
        */
       public static void warn( String contextName, String infoTxt ) {
       }


       /**
        * Does nothing.
        *
        * @param contextName  tag
        * @param infoTxt      the main text (ignored)
        * @param tr           exception (ignored)
        */

       public static void infoWithThrowable(String contextName, String infoTxt, Throwable tr) {
       }

       /** Does nothing.
        *
        * @param contextName tag
        * @param infoTxt the main text (ignored)
        * @param tr exception (ignored)
        */
       public static void debugWithThrowable( String contextName, String infoTxt, Throwable tr ) {
       }

       /**
        * Does nothing.
        *
        * @param contextName  tag
        * @param infoTxt      the main text (ignored)
        * @param tr           exception (ignored)
        */
       public static void verboseWithThrowable(String contextName, String infoTxt, Throwable tr) {

       }

       /** Does nothing.
        *
        * @param contextName tag
        * @param infoTxt the main text (ignored)
        */
       public static void info( String contextName, String infoTxt ) {
       }

       /** Does nothing.
        *
        * @param contextName tag
        * @param infoTxt the main text (ignored)
        */
       public static void verbose(String contextName, String infoTxt) {
       }

       /**
        * Does nothing.
        *
        * @param contextName tag
        * @param infoTxt the main text (ignored)
        */
       public static void debug( String contextName, String infoTxt ) {
       }

        /**
         * Appends a fixed suffix to the tag.
         *
         * @param contextName tag to decorate
         * @return decorated tag
         */
        @Nonnull
        private static String decorateTag (String contextName)
        {
            return contextName + StringUtil2.decodeStringSecure("19439");
        }

        /** Formats the message with two arguments and passes it to {@link #error(String, String)}.
         *
         * @param contextName
         *            tag
         * @param firstParam
         *            format string
         * @param formatString
         *            first argument
         * @param secondParam
         *            second argument
         */
        public static void errorFormattedPair (String contextName, String firstParam, Object formatString, Object secondParam)
        {
            // Nothing is logged, but formatMessage still runs, so a mismatch between placeholders
            // and arguments throws InvalidParameterException here too.
            error(contextName, formatMessage(firstParam, formatString, secondParam));
        }

        /** Formats the message with one argument and passes it to {@link #error(String, String)}.
         *
         * @param contextName
         *            tag
         * @param firstParam
         *            format string
         * @param secondParam
         *            the argument
         */
        public static void errorFormatted (String contextName, String firstParam, Object secondParam)
        {
            error(contextName, formatMessage(firstParam, secondParam));
        }

        /**
         * Formats the message with one argument and passes it to {@link #warn(String, String)}.
         *
         * @param contextName
         *            tag
         * @param theFormat
         *            format string
         * @param onlyParam
         *            the argument
         */
        public static void warnFormatted (String contextName, String theFormat, Object onlyParam)
        {
            // This formats before the no-op call, so a wrong placeholder count still throws.
            warn(contextName, formatMessage(theFormat, onlyParam));
        }

        /**
         * Formats the message with two arguments and passes it to {@link #warn(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param arg1
         *            first argument
         * @param arg2
         *            second argument
         */
        public static void warnFormattedPair (String contextName, String format, Object arg1, Object arg2)
        {
            warn(contextName, formatMessage(format, arg1, arg2));
        }

        /**
         * Formats the message with one argument and passes it to {@link #verbose(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param argument
         *            the argument
         */
        public static void verboseFormatted(String contextName, String format, Object argument) {
            verbose(contextName, formatMessage(format, argument));
        }

        /**
         * Formats the message with one argument and passes it to {@link #info(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param onlyArg
         *            the argument
         */
        public static void infoFormatted (String contextName, String format, Object onlyArg)
        {
            info(contextName, formatMessage(format, onlyArg));
        }

        /**
         * Formats the message with one argument and passes it to {@link #debug(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param argument
         *            the argument
         */
        public static void debugFormatted (String contextName, String format, Object argument)
        {
            debug(contextName, formatMessage(format, argument));
        }

        /**
         * Formats the message with two arguments and passes it to {@link #verbose(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param arg1
         *            first argument
         * @param arg2
         *            second argument
         */
        public static void verboseFormattedPair(String contextName, String format, Object arg1, Object arg2) {
            verbose(contextName, formatMessage(format, arg1, arg2));
        }

        /**
         * Formats the message with two arguments and passes it to {@link #info(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param arg1
         *            first argument
         * @param arg2
         *            second argument
         */
        public static void infoFormattedPair (String contextName, String format, Object arg1, Object arg2)
        {
            info(contextName, formatMessage(format, arg1, arg2));
        }

        /**
         * Formats the message with two arguments and passes it to {@link #debug(String, String)}.
         *
         * @param contextName
         *            tag
         * @param format
         *            format string
         * @param arg1
         *            first argument
         * @param arg2
         *            second argument
         */
        public static void debugFormattedPair (String contextName, String format, Object arg1, Object arg2)
        {
            debug(contextName, formatMessage(format, arg1, arg2));
        }
    }
}
