// Stand-in for the feedback SDK's form event data (the SDK is not served by any registry); its
// callers only hand it on.
package com.medallia.digital.mobilesdk;

public class MDFormListenerData {}
