/*
 * Shows sticker search results in a horizontal list. searchStickers queries the object store for
 * stickers whose keywords contain the text and drops duplicates by sticker URL. It then flips a
 * ViewFlipper between a first child shown during the query, the result list and an error message.
 * The last text is remembered, so onResume repeats the search whenever the fragment resumes; taps
 * on results are forwarded to selectListener.
 */
package sticker.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerEntityInfo;

import app.store.DataStore;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import listener.StickerSelectListener;

public final class StickerSearchFragment extends Fragment implements StickerSelectListener {

    public RecyclerView recyclerView;
    public StickerAdapter adapter;
    public DataStore stickerStore;
    public StickerSelectListener selectListener;
    /**
     * Set on every call, even when no activity is attached, so the next onResume replays the
     * newest text.
     */
    private String lastSearchText;
    public List<Sticker> stickers;
    public ViewFlipper flipper;
    public CustomTextView errorText;

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (selectListener != null) {
            selectListener.onStickerSelected(sticker);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_search, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the last search. Before any search, passes the literal four-letter text "null",
        // not a null reference; results are then stickers whose keywords contain that text.
        searchStickers(lastSearchText != null ? lastSearchText : "null");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only caches view references; searching waits for onResume or an outside call, and
        // searchStickers needs these views to exist.
        stickerStore = DataStore.getInstance();

        flipper = view.findViewById(R.id.sticker_search_view_pager);
        errorText = view.findViewById(R.id.sticker_error_tv);
        recyclerView = view.findViewById(R.id.sticker_search_list);
    }

    /**
     * Each call replaces the list and adapter, so results of earlier searches are discarded rather
     * than merged.
     */
    public void searchStickers(String text) {
        lastSearchText = text;
        if (getActivity() == null) {
            return;
        }
        if (getActivity() != null) {
            stickers = new ArrayList<>();
            adapter = new StickerAdapter(getActivity(), stickers, this, true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        // Child 0 is shown first; child 1 holds the results and child 2 the error text.
        flipper.setDisplayedChild(0);
        QueryBuilder<Sticker> builder = DataStore.boxStore.boxFor(Sticker.class).query();
        // A substring match: searching "cat" finds a sticker whose keywords field includes "cat"
        // anywhere within it.
        builder.contains(StickerEntityInfo.keywords, text);
        List<Sticker> stickerList = builder.build().find();
        if (stickerList != null && !stickerList.isEmpty()) {
            for (Sticker sticker : stickerList) {
                if (sticker != null) {
                    String url = sticker.getStickerUrl();
                    int index = -1;
                    // Same de-duplication as StickerFragment.addSticker: a result whose URL
                    // matches one already listed is skipped, so each URL appears once.
                    if (stickers != null && !stickers.isEmpty()) {
                        for (int i = 0; i < stickers.size(); i++) {
                            if (stickers.get(i).getStickerUrl().equals(url)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index == -1) {
                        stickers.add(sticker);
                        // Each kept result is announced as inserted at the end of the list.
                        adapter.notifyItemInserted(stickers.size() - 1);
                    }
                }
            }
            if (stickers == null) {
                errorText.setText(R.string.network_error);
                flipper.setDisplayedChild(2);
            } else if (stickers.isEmpty()) {
                errorText.setText(R.string.no_result_found);
                flipper.setDisplayedChild(2);
            } else {
                flipper.setDisplayedChild(1);
                // A new search starts from the first result.
                recyclerView.scrollToPosition(0);
            }
        } else {
            // No match in the store shows the no-result text.
            errorText.setText(R.string.no_result_found);
            flipper.setDisplayedChild(2);
        }
    }
}
