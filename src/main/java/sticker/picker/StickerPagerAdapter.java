/*
 * Supplies the ViewPager's pages, one per sticker group in the shared list. Each page inflates a
 * view with a three-column grid and a ViewFlipper. It then queries the object store for that
 * group's stickers, or for recently used stickers when the group is the "recent" entry, and flips
 * to the list or to an error message. Taps in any grid are forwarded to selectListener. The view
 * fields are overwritten by every instantiateItem call, so they point at the page built last, not
 * necessarily the one on screen.
 */
package sticker.picker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerEntityInfo;

import app.store.DataStore;

import io.objectbox.Property;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import listener.StickerSelectListener;

public class StickerPagerAdapter extends PagerAdapter implements StickerSelectListener {

    /**
     * stickerGroups is the list shared with StickerFragment; stickers is replaced with a new list
     * for each instantiated page.
     */
    public List<Sticker> stickers, stickerGroups;
    public RecyclerView recyclerView;
    public StickerAdapter adapter;
    public DataStore stickerStore;
    public StickerSelectListener selectListener;
    public Activity activity;
    public ViewFlipper flipper;
    public CustomTextView errorText;

    public StickerPagerAdapter(Activity activity, List<Sticker> stickerGroups,
                               StickerSelectListener selectListener) {
        this.activity = activity;
        this.stickerGroups = stickerGroups;
        this.selectListener = selectListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count follows the shared group list, so adding groups and then calling
        // notifyDataSetChanged adds pages.
        return stickerGroups == null ? 0 : stickerGroups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Existing pages are never reported as moved or removed, so notifyDataSetChanged leaves
        // built pages as they are and only the count matters.
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If the inflater service is unavailable, no page is added and null is returned.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.fragment_sticker_child, container, false);
            recyclerView = view.findViewById(R.id.sticker_list);
            stickers = new ArrayList<>();
            stickerStore = DataStore.getInstance();
            flipper = view.findViewById(R.id.sticker_view_pager);
            errorText = view.findViewById(R.id.sticker_error_tv);
            // The adapter is created over the empty list and filled below before the view is
            // attached; both happen synchronously, so no insert notifications are sent.
            adapter = new StickerAdapter(activity, stickers, this, false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if(itemAnimator instanceof SimpleItemAnimator)
                ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);

            // Positions beyond the group list leave the page with its layout's default flipper
            // child and an empty grid.
            if (stickerGroups != null && !stickerGroups.isEmpty() &&
                    stickerGroups.size() > position) {
                Sticker sticker = stickerGroups.get(position);
                // The "recent" entry is recognised by its sid and URL both being "recent",
                // ignoring case.
                if (sticker.getSid().equalsIgnoreCase("recent")
                        && sticker.getStickerUrl().equalsIgnoreCase("recent")) {
                    QueryBuilder<Sticker> builder = DataStore.boxStore.boxFor(Sticker.class).query();
                    // Recent stickers are individual stickers (not groups) with a positive
                    // lastUsed time, newest first; a lastUsed of 0 is excluded.
                    builder.equal(StickerEntityInfo.isGroup, false);
                    Property<Sticker> lastUsed = StickerEntityInfo.lastUsed;
                    builder.greater(lastUsed, 0L);
                    builder.order(lastUsed, QueryBuilder.DESCENDING);
                    List<Sticker> stickerList = builder.build().find();
                    if (stickerList != null && !stickerList.isEmpty()) {
                        for (Sticker s : stickerList) {
                            if (s != null) {
                                stickers.add(s);
                            }
                        }
                        updateEmptyState();
                    } else {
                        // show no recent sticker
                        errorText.setText(R.string.no_recent_sticker);
                        // Child 2 holds the error text and child 1 holds the sticker grid.
                        flipper.setDisplayedChild(2);
                    }
                } else {
                    QueryBuilder<Sticker> builder = DataStore.boxStore.boxFor(Sticker.class).query();
                    builder.equal(StickerEntityInfo.isGroup, false);
                    // A group's stickers are the non-group entries whose groupSid equals the
                    // group's sid.
                    builder.equal(StickerEntityInfo.groupSid, sticker.getSid());
                    List<Sticker> stickerList = builder.build().find();
                    if (stickerList != null && !stickerList.isEmpty()) {
                        // show sticker list
                        flipper.setDisplayedChild(1);
                        for (Sticker s : stickerList) {
                            if (s != null) {
                                stickers.add(s);
                            }
                        }
                        updateEmptyState();
                    } else {
                        // show no sticker found
                        errorText.setText(R.string.no_result_found);
                        flipper.setDisplayedChild(2);
                    }
                }
            }
            container.addView(view);
            return view;
        }
        return null;
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (selectListener != null) {
            selectListener.onStickerSelected(sticker);
        }
    }

    /**
     * Shows the grid and scrolls it to the top when the list has stickers; an empty list shows the
     * no-result text instead.
     */
    public final void updateEmptyState() {
        if (stickers == null) {
            errorText.setText(R.string.network_error);
            flipper.setDisplayedChild(2);
        } else if (stickers.isEmpty()) {
            errorText.setText(R.string.no_result_found);
            flipper.setDisplayedChild(2);
        } else {
            flipper.setDisplayedChild(1);
            recyclerView.scrollToPosition(0);
        }
    }
}
