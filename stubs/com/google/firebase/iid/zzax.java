// Stand-in for the instance-id library's stored token (the project's copies of that library's
// internals need it; no served library holds it): a token with the app version it was issued for
// and when, kept in the token store as one JSON string.
package com.google.firebase.iid;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class zzax {
  final String token;
  final String appVersion;

  private zzax(String token, String appVersion) {
    this.token = token;
    this.appVersion = appVersion;
  }

  /** Returns null when the entry cannot be written as JSON. */
  static String zza(String token, String appVersion, long timestamp) {
    try {
      JSONObject entry = new JSONObject();
      entry.put("token", token);
      entry.put("appVersion", appVersion);
      entry.put("timestamp", timestamp);
      return entry.toString();
    } catch (JSONException e) {
      Log.w("FirebaseInstanceId", "Failed to encode token: " + e);
      return null;
    }
  }

  /** Returns null for no entry or for one that does not parse. */
  static zzax zzi(String stored) {
    if (stored == null) {
      return null;
    }
    try {
      JSONObject entry = new JSONObject(stored);
      return new zzax(entry.getString("token"), entry.optString("appVersion", null));
    } catch (JSONException e) {
      Log.w("FirebaseInstanceId", "Failed to parse token: " + e);
      return null;
    }
  }
}
