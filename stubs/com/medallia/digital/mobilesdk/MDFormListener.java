// Stand-in for the feedback SDK's form listener base class (the SDK is not served by any
// registry): the form events its subclasses receive.
package com.medallia.digital.mobilesdk;

public abstract class MDFormListener {
  public abstract void onFormClosed(MDFormListenerData data);

  public abstract void onFormDismissed(MDFormListenerData data);

  public abstract void onFormDisplayed(MDFormListenerData data);

  public abstract void onFormLinkSelected(MDFormListenerData data);

  public abstract void onFormSubmitted(MDFormListenerData data);

  public abstract void onFormThankYouPrompt(MDFormListenerData data);
}
