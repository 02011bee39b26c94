/*
 * Mirrors the horizontal offset of a DiagonalScrollView onto a separate HorizontalScrollView used
 * as a header.
 */
package app.ui.callbacks;

import android.widget.HorizontalScrollView;

import com.brinelix.util.DiagonalScrollView;

public final class HeaderScrollListener implements DiagonalScrollView.OnScrollChangedListener {
  public final HorizontalScrollView header;

  /**
   * Only the new x offset is used; the vertical and old offsets are ignored and the header's y
   * stays 0, e.g. content at (120, 400) scrolls the header to (120, 0).
   */
  @Override // com.brinelix.util.DiagonalScrollView.OnScrollChangedListener
  public final void onScrollChanged(int l, int t, int oldl, int oldt) {
    // keep the table header horizontally in sync with the content
    this.header.scrollTo(l, 0);
  }
  
  public HeaderScrollListener(HorizontalScrollView horizontalScrollView) {
    this.header = horizontalScrollView;
  }
}
