/*
 * Shows the mood numbers 1 through 14 as image cells in a RecyclerView and reports taps on them.
 * The constructor fills moods once. onCreateViewHolder inflates mood_item into a MoodHolder, and
 * onBindViewHolder sets that holder's image from the mood number and wires its click to listener.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.ViewInflater;
import app.listeners.ViewClickListener;
import helpers.IdGenerator;

import com.alravio.withu.R;

import java.util.ArrayList;
import java.util.List;

public class MoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ViewClickListener listener;
    public Context context;
    /**
     * Replaced in the constructor; the mood number at each position is also its item id and the
     * value sent to the listener.
     */
    public List<Integer> moods = new ArrayList<>();

    public MoodAdapter(Context context, ViewClickListener listener) {
        this.context = context;
        this.listener = listener;

        // mood ids 1..14
        moods = new ArrayList<>();

        for (int i = 1; i <= 14 ; i++) {
            moods.add(i);
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return moods == null ? 0 : moods.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the mood number, not the position, so position 0 has id 1 and position 13 has id
        // 14.
        return moods == null ? 0 : moods.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int mood = moods.get(position);
        MoodHolder moodHolder = (MoodHolder) holder;
        moodHolder.imageView.setImageResource(IdGenerator.getMoodImageRes(context, mood, null, true));
        // Each bind sets a new click listener, replacing the one from the holder's previous item;
        // it passes the captured mood, so a tap on position 2 reports mood 3.
        moodHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(v, mood);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.mood_item, parent, false);
        MoodHolder vh = new MoodHolder(view);
        return vh;
    }

    public static class MoodHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;

        public MoodHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.mood_img);

        }

    }

}
