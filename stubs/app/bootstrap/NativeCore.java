// Stand-in for the app's native protection core, a native library that is not in the project:
// it bundles no CA certificates, reports no score and does nothing on a crash.
package app.bootstrap;

public final class NativeCore {

  private NativeCore() {}

  public static void onCrash() {}

  /** The bundled CA certificates in PEM form: none here. */
  public static String getCaCertificates() {
    return "";
  }

  public static int appdomeScore() {
    return 0;
  }

  public static String appdomeScoreState() {
    return "";
  }
}
