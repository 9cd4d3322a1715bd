/*
 * Hosts the sticker picker: a horizontal tab strip of sticker groups above a ViewPager whose pages
 * show each group's stickers. The tab adapter and the pager adapter are given the same stickers
 * list, so loadStickers fills that one list and notifies both. Tapping a tab or swiping the pager
 * updates currentPage, and refreshSelection then marks the matching tab as selected. Groups come
 * from the local object store; when none are stored, a unique background fetch is enqueued, and an
 * EventBus sticker event later triggers another load. Selections from any page are forwarded to
 * selectListener.
 */
package sticker.picker;

import app.adapters.AppUtils;
import app.adapters.RecyclerGestureListener;
import app.store.DataStore;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerEntityInfo;
import com.alravio.withu.workers.StickerFetchWorker;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.StickerSelectListener;

public final class StickerFragment extends Fragment implements StickerSelectListener {

    public RecyclerView recyclerView;
    public StickerAdapter adapter;
    public DataStore stickerStore;
    /**
     * Shared with both adapters; it holds group entries, with a "recent" placeholder at index 0
     * once loading succeeds.
     */
    public List<Sticker> stickers;
    public LinearLayoutCompat loaderView;
    public ViewPager viewPager;
    public StickerPagerAdapter pagerAdapter;
    public StickerSelectListener selectListener;

    /**
     * Index of the page and tab currently shown; selectPage and onPageSelected only assign indexes
     * that are within the list size.
     */
    public int currentPage = 0;

    /**
     * MAIN_ORDERED queues delivery on the main thread, so loadStickers can touch views even when
     * the event is posted from a worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent) {
        if (eventIntent == null ||
                eventIntent.getMessageIntent() == null ||
                eventIntent.getMessageIntent().getAction() == null) {
            return;
        }
        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.sticker")) {
            loadStickers();
        }
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (selectListener != null) {
            selectListener.onStickerSelected(sticker);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration spans attach to detach; onDetach unregisters, so the bus keeps no reference
        // to a detached fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.tab_recycler);
        viewPager = view.findViewById(R.id.vp_sticker);
        loaderView = view.findViewById(R.id.ll_loader);

        stickerStore = DataStore.getInstance();
        stickers = new ArrayList<>();
        // Everything below needs an activity; without one, the view stays unbound.
        if (getActivity() != null) {
            adapter = new StickerAdapter(getActivity(), stickers, this, false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.setAdapter(adapter);
            // A tap on a tab item moves the pager to the same index, since tabs and pages share
            // one list.
            recyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity()
                    , recyclerView, new RecyclerGestureListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps arriving while the activity is gone would throw from getActivity(); the
                    // exception is swallowed and the tap is dropped.
                    try {
                        if (!getActivity().isFinishing()) {
                            selectPage(position);
                        }
                    } catch (Exception e) {
                        // no op
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            // With change animations off, the notifyDataSetChanged calls from refreshSelection
            // redraw tabs without a cross-fade.
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if(animator instanceof SimpleItemAnimator)
                ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);

            // A fetch is queued on every view creation, in addition to the one loadStickers queues
            // when the store is empty.
            enqueueStickerFetch();
            // Runs before pagerAdapter is built, which is why loadStickers checks pagerAdapter for
            // null; the pager then starts with whatever groups were already stored.
            loadStickers();

            pagerAdapter = new StickerPagerAdapter(getActivity(), stickers, this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Runs after setAdapter so the pager has pages to move to; on an empty list selectPage
            // returns at once.
            selectPage(currentPage);
            viewPager.setPageTransformer(false, new StickerPagerListener(this));
        }

    }

    /**
     * Adds a sticker only if no held sticker has an equal URL. For example, with one stored group
     * of URL u1, a second group with u1 is skipped, while one with u2 is appended and announced as
     * inserted at the last index. Each held sticker must have a non-null URL, since equals is
     * called on it.
     */
    public final void addSticker(Sticker sticker) {
        String url = sticker.getStickerUrl();
        int index = -1;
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
            adapter.notifyItemInserted(stickers.size() - 1);
        }
    }

    public final void loadStickers() {
        if (getActivity() == null) {
            return;
        }
        // The loader stays visible when the store has no groups, until a later event reloads them.
        loaderView.setVisibility(View.VISIBLE);
        QueryBuilder<Sticker> builder = DataStore.boxStore.boxFor(Sticker.class).query();
        builder.equal(StickerEntityInfo.isGroup, true);
        List<Sticker> stickerList = builder.build().find();

        if (stickerList == null || stickerList.isEmpty()) {
            // The background worker fills the store; its completion is expected to arrive as the
            // sticker event handled above.
            enqueueStickerFetch();
            return;
        } else {
            loaderView.setVisibility(View.GONE);
        }

        // The placeholder is added only while the list is still empty, so repeated loads keep one
        // "recent" entry at index 0.
        if (stickers != null && stickers.isEmpty()) {
            addSticker(new Sticker("recent"
                    , "recent"
                    , "GIF_#0?89~3_1~23^0?4#", true));
        }

        for (Sticker sticker : stickerList) {
            if (sticker != null) {
                addSticker(sticker);
            }
        }

        // RecyclerView rejects adapter notifications made during layout, so the full refresh is
        // skipped then; insert notifications from addSticker have already been sent.
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshSelection() {
        // Also guards currentPage against a list that shrank or is not yet loaded. For example,
        // with three groups and currentPage 1, the loop below sets the flags to false, true,
        // false.
        if (stickers == null || stickers.isEmpty() || stickers.size() <= currentPage) {
            return;
        }
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            sticker.setSelected(currentPage == i);
        }
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void enqueueStickerFetch() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest
            .Builder(StickerFetchWorker.class).addTag("stickerFetchWorker").build();
        // REPLACE under a fixed unique name cancels any pending fetch with that name, so at most
        // one fetch is queued.
        WorkManager.getInstance(WITHU.getInstance()).beginUniqueWork("stickerFetchWorker",
            ExistingWorkPolicy.REPLACE, workRequest).enqueue();
    }

    public final void selectPage(int position) {
        if (stickers == null || stickers.isEmpty() || stickers.size() <= position) {
            return;
        }
        // setCurrentItem can also fire onPageSelected, which repeats the two steps below; the
        // repeat is harmless.
        viewPager.setCurrentItem(position, true);
        currentPage = position;
        refreshSelection();
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Swipes in the pager take this path and keep the tab strip's selection in step with the
        // page.
        @Override
        public void onPageSelected(int position) {
            if (stickers == null || stickers.isEmpty() || stickers.size() <= position) {
                return;
            }
            currentPage = position;
            refreshSelection();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
