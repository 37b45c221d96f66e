package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.util.Locale;
import java.util.Map;

/**
 * Application installation collector.
 */
public class AppInstallCollector extends BaseCollector {

    // For logging.
    private static final String tag = TdLogger.buildTag(AppInstallCollector.class);

    /**
     * 0 means unknown. collect reads new values only while both times are 0, and report sends 0 as
     * null.
     */
    public long installTime;
    public long modifyTime;

    public static final int MIN_TIME_DIFF = 300;

    /**
     * Construct the collector with critical collection information.
     *
     * @param collectorTimeout collector timeout
     */
    public AppInstallCollector(long collectorTimeout) {
        super(collectorTimeout);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_APP_INSTALLATION;
    }

    /**
     * When install is later than modify, modify is cleared. Install is cleared too if it is 300 or
     * more later. For example, install 1000 and modify 500 gives diff 500, so both end as 0 and the
     * next collect reads them again.
     */
    public void checkTimes() {
        if (installTime <= modifyTime) {
            return;
        }

        final long timeDiff;

        timeDiff = installTime - modifyTime;
        modifyTime = 0;

        if (timeDiff >= MIN_TIME_DIFF) {
            TdLogger.logInfo(
                    tag,
                    StringUtil2.decodeStringSecure("15943") +
                    String.format(
                            Locale.ENGLISH,
                            "installTime[%d], modifyTime[%d]",
                            installTime,
                            modifyTime
                    )
            );

            installTime = 0;
        }
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> toList) throws InterruptedException {

        if (collectorInput.getData() == null) {
            return;
        }

        // Only the first usable observation is kept. Later calls change nothing unless checkTimes
        // cleared both values.
        if ((installTime == 0) && (modifyTime == 0)) {
            // getting the first observed times.
            installTime = DeviceInfo.getInstallTime(collectorInput.getData());
            modifyTime = DeviceInfo.getModifyTime(collectorInput.getData());
            checkTimes();
        }
    }

    @Override
    public void populate(Map<String, String> toList) {
        if (toList == null) {
            return;
        }

        toList.put(ProfileKey.APP_INSTALLATION_TIME.getKey(), installTime == 0 ? null : Long.toString(installTime));
        toList.put(ProfileKey.APP_MODIFICATION_TIME.getKey(), modifyTime == 0 ? null : Long.toString(modifyTime));
    }
}
