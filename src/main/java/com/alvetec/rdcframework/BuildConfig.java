package com.alvetec.rdcframework;

import app.strings.StringUtil2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = StringUtil2.decodeStringSecure("16047");
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_VERSION_NAME = "10.1";
}
