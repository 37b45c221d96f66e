// Stand-in for the managed UI framework's map renderer base class (a generated peer of that
// framework, not served by any registry): a plain layout to hold the map.
package crc648aad9efe354a1d8f;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapRenderer extends FrameLayout {
  public MapRenderer(Context context) {
    super(context);
  }

  public MapRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapRenderer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
