/*
 * Consumes every long click by returning true; the adapter passed in is ignored.
 */
package app.adapters;

import android.view.View;

public class NoOpLongClickListener implements View.OnLongClickListener {

  public NoOpLongClickListener(final ChatAdapter chatAdapter) {
  }

  @Override
  public boolean onLongClick(View view) {
    return true;
  }
}
