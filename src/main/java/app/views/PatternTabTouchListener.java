/*
 * Locks the tab's scroll view while a touch on the pattern is held down and unlocks it when the
 * touch ends.
 */
package app.views;

import android.view.MotionEvent;
import android.view.View;

import com.alravio.withu.modules.commons.views.MyScrollView;
import com.alravio.withu.modules.commons.views.PatternTab;

public final class PatternTabTouchListener implements View.OnTouchListener {

  public final PatternTab tab;

  public PatternTabTouchListener(PatternTab tab) {
    this.tab = tab;
  }

  @Override // android.view.View.OnTouchListener
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    // keep the surrounding scroll view still while the pattern is touched
    int action = motionEvent.getAction();
    // Only down, up and cancel change scrolling; moves and other actions leave it as it is.
    if (action != MotionEvent.ACTION_DOWN) {
      // Cancel is handled like up so scrolling comes back even when the gesture is taken away.
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        MyScrollView scrollView = tab.scrollView;
        if (scrollView != null) {
          scrollView.setScrollable(true);
        }
      }
    } else {
      MyScrollView scrollView = tab.scrollView;
      if (scrollView != null) {
        scrollView.setScrollable(false);
      }
    }
    // Returning false leaves the event unconsumed, so the view still handles the touch itself.
    return false;
  }
}
