/*
 * Lists timeline events as rows with a type icon glyph, a title, date and time text, and an
 * optional note. Each bind loads the icon font, sets it on the type view, and picks the glyph
 * string from the event type. showFullDate chooses which of two date layouts fills the date and
 * time views.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.modules.customviews.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.FontUtils;
import dates.DateUtils2;
import app.layout.ViewInflater;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, timeText shows the time and dateText the date from DateUtils2. When false,
     * dateText shows an English "MMM dd, yyyy, hh:mm a" string, and timeText gets DateUtils2's
     * date.
     */
    public boolean showFullDate = false;
    public Context context;
    public List<Event> events = new ArrayList<>();

    public TimelineAdapter(List<Event> events, Context context, boolean showFullDate) {
        this.events = events;
        this.context = context;
        this.showFullDate = showFullDate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.timeline_event_item, parent, false);
        return new TimelineHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loaded on every bind; the glyphs set below are string resources drawn in this icon font.
        Typeface iconTypeface = FontUtils.loadTypeface(context, "fonts/fontawesome-webfont.ttf");
        Event event = events.get(position);
        if (event != null) {
            TimelineHolder timelineHolder = (TimelineHolder) holder;
            timelineHolder.typeIcon.setTypeface(iconTypeface);
            timelineHolder.titleText.setText(event.getContent());

            if(showFullDate){
                timelineHolder.timeText.setText(DateUtils2.formatTime(event.geteDate()));
                timelineHolder.dateText.setText(DateUtils2.formatDate(context, event.geteDate()));
            }
            else{
                // format receives the raw millis as a Long, which Format.format(Object) accepts as
                // a Number. For example, 0 in a UTC time zone gives "Jan 01, 1970, 12:00 AM".
                timelineHolder.dateText.setText(new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.ENGLISH).format(new Date(event.geteDate()).getTime()));
                timelineHolder.timeText.setText(DateUtils2.formatDate(context, event.geteDate()));
            }

            // eType is narrowed to int. Types 1 and 3 share the same icon, and types outside 0–5
            // set no icon text.
            switch ((int) event.geteType()) {
                case 0:
                    timelineHolder.typeIcon.setText(R.string.birthday_icon);
                    break;
                case 1:
                    timelineHolder.typeIcon.setText(R.string.only_we_icon);
                    break;
                case 2:
                    timelineHolder.typeIcon.setText(R.string.kiss);
                    break;
                case 3:
                    timelineHolder.typeIcon.setText(R.string.only_we_icon);
                    break;
                case 4:
                    timelineHolder.typeIcon.setText(R.string.engagement_icon);
                    break;
                case 5:
                    timelineHolder.typeIcon.setText(R.string.border_heart);
                    break;
            }
            // The note is hidden when it is null or when its lowercase form contains the literal
            // checked here; otherwise it is shown with the sub-content text.
            if (event.getSubContent() == null || event.getSubContent().toLowerCase().contains("from withu team")) {
                timelineHolder.noteText.setVisibility(View.GONE);
            } else {
                timelineHolder.noteText.setVisibility(View.VISIBLE);
                timelineHolder.noteText.setText(event.getSubContent());
            }
        }

    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the event's created date, which differs from the eDate shown in the
        // row.
        return events == null ? 0L : events.get(position).getCreatedDate();
    }

    /**
     * Looks up the timeline row's five text views once per inflated row.
     */
    public static class TimelineHolder extends RecyclerView.ViewHolder {

        public CustomTextView dateText;
        public CustomTextView typeIcon;
        public CustomTextView titleText;
        public CustomTextView timeText;
        public CustomTextView noteText;

        public TimelineHolder(View itemView) {
            super(itemView);
            this.dateText = (CustomTextView) itemView.findViewById(R.id.eDate);
            this.typeIcon = (CustomTextView) itemView.findViewById(R.id.eType);
            this.titleText = (CustomTextView) itemView.findViewById(R.id.eTitle);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.eTime);
            this.noteText = (CustomTextView) itemView.findViewById(R.id.eNote);
        }
    }
}
