// Stand-in for the wallet service's user address (play-services-tapandpay is not served by any
// registry): the card holder's address that goes with a push-tokenize request.
package com.google.android.gms.tapandpay.issuer;

public final class UserAddress {
  String address1, address2, administrativeArea, locality, phoneNumber, postalCode, countryCode;

  private UserAddress() {}

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private final UserAddress address = new UserAddress();

    public Builder setAddress1(String value) { address.address1 = value; return this; }

    public Builder setAddress2(String value) { address.address2 = value; return this; }

    public Builder setAdministrativeArea(String value) { address.administrativeArea = value; return this; }

    public Builder setLocality(String value) { address.locality = value; return this; }

    public Builder setPhoneNumber(String value) { address.phoneNumber = value; return this; }

    public Builder setPostalCode(String value) { address.postalCode = value; return this; }

    public Builder setCountryCode(String value) { address.countryCode = value; return this; }

    public UserAddress build() { return address; }
  }
}
