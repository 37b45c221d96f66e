// Stand-in for the protection runtime's activity hooks (part of the native protection core that
// is not in the project): the activities call them on create, resume and pause; they do nothing.
package app.bootstrap;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleHooks {

  private ActivityLifecycleHooks() {}

  public static void onCreateEnter(Activity activity, Bundle bundle) {}

  public static void onResumeEnter(Activity activity) {}

  public static void onPauseEnter(Activity activity) {}

  public static void onCreateHook(Activity activity, Bundle bundle) {}

  public static void onResumeHook(Activity activity) {}

  public static void onPauseHook(Activity activity) {}

  public static void onActivityCreate(Activity activity, Bundle bundle) {}

  public static void onActivityResume(Activity activity) {}

  public static void onActivityPause(Activity activity) {}
}
