// Stand-in for the managed UI framework's view renderer base class (a generated peer of that
// framework, not served by any registry): a plain layout that its subclasses draw into.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewRenderer extends FrameLayout {
  public ViewRenderer(Context context) {
    super(context);
  }

  public ViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ViewRenderer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
