package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.util.Map;

/**
 * Font collector. Gets the number of fonts, and a hash of all font files.
 */
public class FontCollector extends BaseCollector {

    // For logging.
    private static final String tag = TdLogger.buildTag(FontCollector.class);

    /**
     * Despite the count key it is reported under, this holds whatever getFontHash wrote into its
     * buffer.
     */
    private String fontNames;
    private String fontHash;

    /**
     * Construct the collector with critical collection information.
     *
     * @param collectorTimeout the time limit in ms for this collector.
     */
    public FontCollector(long collectorTimeout) {
        super(collectorTimeout);
    }

    @Override
    public BaseCollector.CollectorType getCollectorType() {
        return BaseCollector.CollectorType.COLLECTOR_TYPE_FONT;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> toList) throws InterruptedException {
        // Runs again on later calls only while either value is still missing.
        if (null == fontNames || null == fontHash) {
            StringBuilder buffer = new StringBuilder();

            // When no hash comes back, the buffer content is discarded and fontNames keeps its
            // earlier value.
            if ((this.fontHash = DeviceInfo.getFontHash(buffer)) != null) {
                this.fontNames = buffer.toString();
            }

            TdLogger.NoOp.debug(
                    tag,
                    "Got " + this.fontNames + StringUtil2.decodeStringSecure("16056") + this.fontHash
            );
        }
    }

    @Override
    public void populate(Map<String, String> toList) {
        if (toList == null) {
            return;
        }

        toList.put(ProfileKey.DEVICE_FONT_COUNT.getKey(), fontNames);
        toList.put(ProfileKey.DEVICE_FONT_HASH.getKey(), HashUtil.hash(fontHash));
    }
}
