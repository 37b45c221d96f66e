// Stand-in for the feedback SDK's feedback listener base class (the SDK is not served by any
// registry); its subclasses override nothing.
package com.medallia.digital.mobilesdk;

public abstract class MDFeedbackListener {}
