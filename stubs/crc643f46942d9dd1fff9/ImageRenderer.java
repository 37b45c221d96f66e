// Stand-in for the managed UI framework's image renderer base class (a generated peer of that
// framework, not served by any registry): a plain image view.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageRenderer extends ImageView {
  public ImageRenderer(Context context) {
    super(context);
  }

  public ImageRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImageRenderer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
