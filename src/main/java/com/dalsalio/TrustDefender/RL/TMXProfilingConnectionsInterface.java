package com.dalsalio.TrustDefender.RL;

import java.io.InputStream;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The connections that a profile is sent through.
 */
public interface TMXProfilingConnectionsInterface {

    enum HttpMethod {
        GET,
        POST
    }

    /**
     * Receives the outcome of a request: its response code and, for a 200 response, the body, which
     * is readable only during the call.
     */
    interface TMXCallback {
        void onComplete(TMXHttpResponseCode responseCode, @Nullable InputStream body);
    }

    /**
     * An HTTP status, or a negative code for a request that got no response: -1 failed, -2 not sent
     * yet, -3 unknown host, -4 timeout, -5 peer not verified, -6 pin mismatch, -7 to -15 certificate
     * errors.
     */
    class TMXHttpResponseCode {
        private int httpResponseCode;

        public TMXHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        public void setHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        public boolean succeeded() {
            return httpResponseCode >= 200 && httpResponseCode < 300;
        }

        @Override
        public String toString() {
            return String.valueOf(httpResponseCode);
        }
    }

    /**
     * Sends the request and hands its outcome to the callback before returning.
     */
    void httpRequest(HttpMethod method, String url, @Nullable Map<String, String> headers,
                     @Nullable byte[] body, TMXCallback callback);
}
