/*
 * Builds the chat's emoji panel in code. onCreateView makes an 8-column grid of the emojis from
 * emojis(), puts a GIF tab above it, and passes that column to withStickers, which stacks it over
 * a sticker picker held in a child fragment. Tapping the tab swaps the grid's layout and adapter
 * between the emojis and a GifAdapter over gifListener's GIFs. Taps are reported through listener
 * and gifListener, which are read at tap time; onAttach fills listener from the host when none was
 * set. view holds the built panel from onCreateView until onDestroyView, and isOpen depends on it.
 */
package chat;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.modules.emoticongifkeyboard.gifs.Gif;
import com.alravio.withu.modules.emoticongifkeyboard.internal.EmoticonGifImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import listener.StickerSelectListener;
import sticker.picker.StickerFragment;

/**
 * The chat screen's emoji panel, shown in place of the keyboard: a grid of emojis; the chosen one
 * goes to the listener (the chat screen puts it in the message field). Its GIF tab shows the GIFs
 * instead; the chosen one goes to the gifListener.
 */
public class ChatViewHolder extends Fragment {

    /**
     * Receives each tapped emoji as a string holding one code point, which is two UTF-16 chars.
     */
    public interface Listener {
        void onEmojiSelected(String emoji);
    }

    /** The keyboard's GIF page: the GIFs it offers, and where the chosen one goes. */
    public interface GifListener {
        /**
         * Called each time the GIF tab is turned on; the list it returns backs a new GifAdapter.
         */
        List<Gif> gifs();

        void onGifSelected(Gif gif);
    }

    /** The panel's root view while it is created. */
    public View view;
    /**
     * Set by the host or, if left null, by onAttach when the host implements Listener; while it is
     * null, emoji taps do nothing.
     */
    public Listener listener;
    public GifListener gifListener;

    /** The faces, gestures, hearts and animals blocks of Unicode. */
    public static List<String> emojis() {
        List<String> list = new ArrayList<>();
        // 171 code points in all (80 + 17 + 13 + 61), each range inclusive at both ends; for
        // example, 0x1F600 to 0x1F64F is 0x50 = 80.
        int[][] ranges = {{0x1F600, 0x1F64F}, {0x1F440, 0x1F450}, {0x1F493, 0x1F49F}, {0x1F400, 0x1F43C}};
        for (int[] range : ranges) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                // Every one of these lies above U+FFFF, so toChars yields a surrogate pair and
                // each string is two chars long.
                list.add(new String(Character.toChars(codePoint)));
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        // Built once per created view and captured by the adapter below, so position n always
        // shows the n-th code point in range order.
        final List<String> emojis = emojis();
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 8));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView cell = new TextView(context);
                cell.setTextSize(28);
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String emoji = emojis.get(position);
                ((TextView) holder.itemView).setText(emoji);
                // Each bind sets a new click listener that replaces the old one, because a
                // recycled cell may now show a different emoji.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onEmojiSelected(emoji);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return emojis.size();
            }
        });
        // The GIF tab turns the grid into the GIF page, and back to the emojis.
        final RecyclerView.Adapter<?> emojiAdapter = grid.getAdapter();
        final EmoticonGifImageView gifTab = new EmoticonGifImageView(context, null);
        gifTab.setImageResource(R.drawable.ic_gif);
        gifTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifTab.setSelected(!gifTab.isSelected());
                // Two columns of GIF thumbnails or eight of emojis; the layout manager is swapped
                // together with the adapter.
                grid.setLayoutManager(new GridLayoutManager(context, gifTab.isSelected() ? 2 : 8));
                // Switching back reuses the first emoji adapter, while each switch to GIFs builds
                // a fresh GifAdapter from gifs().
                grid.setAdapter(gifTab.isSelected() ? new GifAdapter(gifListener.gifs()) : emojiAdapter);
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // 48dp converted to pixels, for example 96 px at density 2.0; the cast truncates any
        // fraction.
        int tabSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        panel.addView(gifTab, new LinearLayout.LayoutParams(tabSize, tabSize));
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // view is set before returning, so isOpen checks the whole panel, sticker area included.
        view = withStickers(panel);
        return view;
    }

    /** The GIF page: each GIF's thumbnail; a tap hands the GIF to the gifListener. */
    public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<Gif> gifs;

        public GifAdapter(List<Gif> gifs) {
            this.gifs = gifs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView cell = new ImageView(parent.getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (96 * parent.getResources().getDisplayMetrics().density)));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Gif gif = gifs.get(position);
            // asGif() decodes the thumbnail as an animated GIF into the cell.
            Glide.with(holder.itemView).asGif().load(gif.thumbUrl).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifListener.onGifSelected(gif);
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view makes isOpen report false once the view is gone, even while the
        // fragment stays added.
        view = null;
    }

    /** Whether the panel is on screen. */
    public boolean isOpen() {
        return isAdded() && view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The hosting screen takes the chosen emojis when it listens for them. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener that was set explicitly wins; the host is used only as a fallback.
        if (listener == null && context instanceof Listener) listener = (Listener) context;
    }

    /**
     * The panel: the given page (120dp) above the sticker picker (StickerFragment, 180dp), whose
     * chosen sticker goes to the hosting screen.
     */
    public View withStickers(View page) {
        Context context = page.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // The page gets a fixed 120dp height, so the tab and grid share that space whatever the
        // grid holds.
        panel.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * density)));
        FrameLayout stickers = new FrameLayout(context);
        // The fixed id lets the child fragment manager place the picker here and find it again by
        // that id.
        stickers.setId(R.id.sticker_container);
        panel.addView(stickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (180 * density)));
        // A picker the child fragment manager already holds, such as one kept from an earlier view
        // of this fragment, is reused rather than a second one being added.
        StickerFragment picker = (StickerFragment) getChildFragmentManager().findFragmentById(R.id.sticker_container);
        if (picker == null) {
            picker = new StickerFragment();
            getChildFragmentManager().beginTransaction().add(R.id.sticker_container, picker).commit();
        }
        // Chosen stickers go straight to the activity when it implements StickerSelectListener;
        // otherwise the picker's listener is left as it was.
        if (getActivity() instanceof StickerSelectListener) picker.selectListener = (StickerSelectListener) getActivity();
        return panel;
    }
}
