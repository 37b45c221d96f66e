// Stand-in for the instance-id library's request queue to Play services' messenger service (the
// project's copies of that library's internals need it; no served library holds it). That service
// belongs to the Play services app, which this project does not rebuild: every request fails as
// unsupported (code 4), and RequestSender then takes its own broadcast path.
package com.google.firebase.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

final class RequestQueue {
  private static final RequestQueue INSTANCE = new RequestQueue();

  private RequestQueue() {}

  static RequestQueue getInstance(Context context) {
    return INSTANCE;
  }

  Task<Bundle> sendRequest(int what, Bundle data) {
    return Tasks.forException(new RequestException(4, "Play services messenger service not available"));
  }
}
