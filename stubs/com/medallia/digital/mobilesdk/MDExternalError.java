// Stand-in for the feedback SDK's error type (the SDK is not served by any registry); its callers
// only hand it on.
package com.medallia.digital.mobilesdk;

public class MDExternalError {}
