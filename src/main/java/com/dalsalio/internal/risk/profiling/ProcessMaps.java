package com.dalsalio.internal.risk.profiling;

/**
 * What the memory map of the process shows.
 */
public final class ProcessMaps {

    private ProcessMaps() {
    }

    /**
     * The number and total size of the system and of the other executable modules, and whether the
     * SDK's own native library is mapped; -1 for what could not be read.
     */
    public static class Summary {
        public final int primaryValue;
        public final int secondaryValue;
        public final int slc;
        public final int extraValue;
        public final boolean tda;

        public Summary(int numSystemModules, int totalSystemSize, int numOtherModules, int totalOtherSize,
                       boolean agentPresent) {
            this.primaryValue = numSystemModules;
            this.secondaryValue = totalSystemSize;
            this.slc = numOtherModules;
            this.extraValue = totalOtherSize;
            this.tda = agentPresent;
        }
    }
}
