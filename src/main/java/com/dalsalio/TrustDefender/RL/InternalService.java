/*
 * Bound service whose binder answers getResults with detection results for the given package
 * names. For a non-empty list it builds a ProfileConfig from the application context, calls
 * TdLogger.setLoggingDisabled(true), initializes the NativeGatherer singleton with that config,
 * and adds what PackageDetector.detect returns. It then appends at most one entry taken from a
 * line of a file at a decoded path. An InterruptedException during gathering is only logged, and
 * the file step still runs.
 */
package com.dalsalio.TrustDefender.RL;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalsalio.internal.risk.profiling.CharMaskSource;
import com.dalsalio.internal.risk.profiling.CharSeedSource;
import com.dalsalio.internal.risk.profiling.CharOffsetSource;
import com.dalsalio.internal.risk.profiling.CharShiftSource;
import com.dalsalio.internal.risk.profiling.PackageDetector;
import com.dalsalio.internal.risk.profiling.StringDecoder;
import com.dalsalio.internal.risk.profiling.ProfileConfig;
import com.dalsalio.internal.rl.profiling.NativeGatherer;
import com.dalsalio.internal.rl.profiling.TdLogger;

import app.strings.StringUtil2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Bound service that returns detection results through IInternalService.
 */
public class InternalService extends Service {

    /**
     * Tag derived from the class and used by every log call in this service.
     */
    private static final String TAG = TdLogger.buildTag(InternalService.class);
    private static final String MAGISK = StringDecoder.decodeWithTwoKeys(StringUtil2.decodeStringSecure(""),
            (char) (CharShiftSource.value() ^ 0xc508fca2),
            (char) (CharSeedSource.value() ^ 0x7c89a7ec));

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same field, so all clients share one Stub instance.
        return binder;
    }


    /**
     * Implementation of an IInternalService's stub. Used to pass results back to the caller.
     */
    public IInternalService.Stub binder = new IInternalService.Stub() {
        @Override
        public List<String> getResults(List<String> packageNames) throws RemoteException {
            // Null and empty input both return null rather than an empty list, and nothing is
            // initialized in that case.
            if (packageNames == null || packageNames.isEmpty()) {
                // Nothing to do
                return null;
            }
            // Five is only the starting capacity; the list grows as detection and file entries are
            // added.
            List<String> ret = new ArrayList<>(5);
            ProfileConfig config = new ProfileConfig(getApplicationContext());
            try {
                // Set before initialize and not reset anywhere in this method.
                TdLogger.setLoggingDisabled(true);
                NativeGatherer manager = NativeGatherer.getInstance();
                // The returned flag only feeds the debug message below; detection runs whether it
                // is true or false.
                boolean auditLogStatus = manager.initialize(config,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (CharOffsetSource.value() ^ 0xbc57612c),
                                (char) (CharSeedSource.value() ^ 0x7c89a770),
                                (char) (CharOffsetSource.value() ^ 0xbc5761cb)),
                        false, false);
                TdLogger.NoOp.debug(TAG,
                        StringDecoder.decodeWithTwoKeys(StringUtil2.decodeStringSecure(""), (char) (CharMaskSource.value() ^ 0x5f7d2f5a), (char) (CharMaskSource.value() ^ 0x5f7d2f02)) + auditLogStatus);

                // Detection uses the same config as initialize; a null or empty result adds
                // nothing.
                List<String> resultsDetect =
                        PackageDetector.detect(config, packageNames);
                if (resultsDetect != null && !resultsDetect.isEmpty()) {
                    ret.addAll(resultsDetect);
                }
            } catch (InterruptedException e) {
                TdLogger.logError(TAG, e.toString());
            }


            // Runs even after an interrupt, so ret may hold only file entries or nothing at all.
            List<String> fileEntries = readFileEntries();
            if (fileEntries != null && !fileEntries.isEmpty()) {
                ret.addAll(fileEntries);
            }
            return ret;
        }

        /**
         * Returns the prefix, up to and including the search token, of the first line
         * in the file that contains the token; null if the file does not exist.
         */
        private List<String> readFileEntries() {
            // The path is decoded again on each call.
            File file = new File(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharMaskSource.value() ^ 0x5f7d2ffb),
                    (char) (CharOffsetSource.value() ^ 0xbc5761c6)));
            // A missing file is logged and gives null, which getResults treats the same as an
            // empty list.
            if (!file.exists()) {
                TdLogger.logError(TAG, StringDecoder.decodeWithTwoKeys(StringUtil2.decodeStringSecure(""),
                        (char) (CharOffsetSource.value() ^ 0xbc5761ab),
                        (char) (CharShiftSource.value() ^ 0xc508fc12)));
                return null; // No file, nothing to read
            }
            List<String> ret = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // indexOf returns -1 when the token is absent, so size > 0 skips those lines
                    // and also lines where the token starts at index 0.
                    int size = line.indexOf(StringDecoder.decodeWithTwoKeys(
                            StringUtil2.decodeStringSecure(""), (char) (CharSeedSource.value() ^ 0x7c89a78c), (char) (CharMaskSource.value() ^ 0x5f7d2f03)));
                    if (size > 0) {
                        // The entry is a decoded prefix plus the start of the line, cut at size
                        // plus the length of another decoded string; for a match at index 10 and a
                        // 5-character string, substring(0, 15) is kept.
                        ret.add(StringDecoder.decodeWithTwoKeys("",
                                (char) (CharMaskSource.value() ^ 0x5f7d2f0e),
                                (char) (CharMaskSource.value() ^ 0x5f7d2f05)) + line
                                .substring(0, size + StringDecoder.decodeWithTwoKeys(StringUtil2.decodeStringSecure(""), (char) (CharSeedSource.value() ^ 0x7c89a7af), (char) (CharOffsetSource.value() ^ 0xbc5761c8)).length()));
                        // Only the first matching line is used
                        break;
                    }
                }
            } catch (IOException e) {
                // A read error is logged and the entries gathered so far are returned, which is an
                // empty list if no line matched.
                TdLogger.logError(TAG, StringDecoder.decodeWithThreeKeys("",
                        (char) (CharSeedSource.value() ^ 0x7c89a768),
                        (char) (CharShiftSource.value() ^ 0xc508fcf7),
                        (char) (CharShiftSource.value() ^ 0xc508fc14)));
            }
            // Holds at most one entry, because the loop stops at the first line that matches.
            return ret;
        }
    };
}
