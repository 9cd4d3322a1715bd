/*
 * Shows the list from chat.ChatViewHolder.emojis() as large centred text cells in a six-column
 * grid, each cell built in code. A tap sends that cell's emoji to emojiListener when it is set and
 * then closes the sheet. The list is read once per view creation and both binding and the item
 * count use it.
 */
package app.addtext;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.modules.drawing.PhotoEditor;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Bottom sheet grid of emojis for the drawing screen. The chosen emoji goes to the emoji listener,
 * whose default is to add it over the picture of the host screen's photo editor.
 */
public class EmojiPickerFragment extends BottomSheetDialogFragment {

    public interface EmojiListener {
        /**
         * The editor is looked up from the listener object itself; when none is found the emoji is
         * dropped.
         */
        default void onEmojiClick(String emoji) {
            PhotoEditor editor = PhotoEditor.of(this);
            if (editor != null) editor.addEmoji(emoji);
        }
    }

    public EmojiListener emojiListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = inflater.getContext();
        final List<String> emojis = chat.ChatViewHolder.emojis();
        RecyclerView grid = new RecyclerView(ctx);
        grid.setLayoutManager(new GridLayoutManager(ctx, 6));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView cell = new TextView(ctx);
                cell.setTextSize(32);
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // An empty anonymous subclass, since RecyclerView.ViewHolder cannot be created
                // directly.
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final String emoji = emojis.get(position);
                ((TextView) holder.itemView).setText(emoji);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emojiListener != null) emojiListener.onEmojiClick(emoji);
                        // The sheet closes after every tap, even when no listener is set.
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return emojis.size();
            }
        });
        return grid;
    }
}
