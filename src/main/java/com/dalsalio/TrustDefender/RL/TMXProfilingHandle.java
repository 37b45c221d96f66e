package com.dalsalio.TrustDefender.RL;

/**
 * A profile request that is running; its result goes to the callback given with the request.
 */
public class TMXProfilingHandle {

    /** Receives the result of a profile request, on the profiling thread. */
    public interface ResultCallback {
        void complete(Result result);
    }

    /** The session a profile was sent for and how it ended. */
    public static class Result {
        private final String sessionID;
        private final TMXStatusCode status;

        public Result(String sessionID, TMXStatusCode status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public TMXStatusCode getStatus() {
            return status;
        }
    }

    private final String sessionID;

    public TMXProfilingHandle(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }
}
