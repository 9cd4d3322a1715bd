package app.callbacks;

import com.alravio.withu.model.Content;

import java.io.File;

/**
 * The screen that shows a ChatAdapter list. Every host opens tapped documents and scrolls to a
 * message; quoted-message taps and long presses only matter where the list supports replies (the
 * chat screen), so other hosts keep the list as it is.
 */
public interface ContentSelectionListener {
    void onFileSelected(File file);

    void onScrollToMessage(Content content);

    /** A long press on a row or quote; null when the list itself decides what gets selected. */
    default void onLongClickSelected(Content content) {
        // Lists without replies have no reply bar to fill; the row's own long press selects it.
    }

    /** A tap on a quote: index of the quoted message in the adapter's list, -1 when absent. */
    default void onRedirectSelected(int index) {
        // Lists without replies do not jump to quoted messages.
    }
}
