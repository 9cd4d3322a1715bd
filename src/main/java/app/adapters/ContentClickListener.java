/*
 * On click, asks the adapter's listener, when one is set, to scroll to this message; with no
 * listener the click does nothing.
 */
package app.adapters;

import android.view.View;

import com.alravio.withu.model.Content;

public class ContentClickListener implements View.OnClickListener {

  public final ChatAdapter adapter;
  public final Content content;

  public ContentClickListener(final ChatAdapter chatAdapter, final Content content) {
    this.adapter = chatAdapter;
    this.content = content;
  }

  @Override
  public void onClick(View view) {
    if (adapter.listener != null) {
      adapter.listener.onScrollToMessage(content);
    }
  }
}
