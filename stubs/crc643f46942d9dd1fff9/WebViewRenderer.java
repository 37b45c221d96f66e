// Stand-in for the managed UI framework's web view renderer base class (a generated peer of that
// framework, not served by any registry): a plain web view.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewRenderer extends WebView {
  public WebViewRenderer(Context context) {
    super(context);
  }

  public WebViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WebViewRenderer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
