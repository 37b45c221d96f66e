/*
 * Reports the SELinux mode under the SELINUX_MODE profile key. collect asks SelinuxModeReader for
 * the mode, and populate writes that mode's identifier.
 */
package com.dalsalio.internal.risk.profiling;

import java.util.Map;

public class SelinuxModeCollector extends BaseCollector 
{

    private SelinuxMode selinuxMode;

    public SelinuxModeCollector(long timeout) {
        super(timeout);
        // Until collect has run, populate writes the identifier of NOT_CHECKED.
        selinuxMode = SelinuxMode.NOT_CHECKED;
    }

    @Override
    public CollectorType getCollectorType() 
    {
        return CollectorType.COLLECTOR_TYPE_SELINUX_MODE;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String,String> geoProfileData) throws InterruptedException 
    {
        selinuxMode = SelinuxModeReader.getMode();
    }

    @Override
    public void populate(Map<String,String> profilingData)
    {
        if (profilingData != null) 
        {
            // getMode is declared nullable, and a null mode stores a null value under the key.
            String selinuxModeStr = selinuxMode == null ? null : selinuxMode.identifier();
            profilingData.put(ProfileKey.SELINUX_MODE.getKey(), selinuxModeStr);
        }
    }
}
