/*
 * Binds a caller-owned list of notes into RecyclerView cards. Each card shows the title, a
 * rich-text preview of the content, a relative last-updated time, and a highlight when the note is
 * in the selection list. Both lists are stored by reference, so the caller's changes to notes or
 * selectedNotes appear only when the adapter is told to rebind. onCreateViewHolder inflates
 * note_box_layout into a NoteHolder, and onBindViewHolder fills that holder for one position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dates.DateUtils2;
import app.emoticon.TextHelper;
import app.layout.ViewInflater;
import app.ui.FontUtils;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Note;
import com.alravio.withu.modules.customviews.CustomTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<Note> notes = new ArrayList<>();
    public List<Note> selectedNotes = new ArrayList<>();

    public NoteAdapter(Context context, List<Note> notes, List<Note> selNotes) {
        this.context = context;
        this.notes = notes;
        this.selectedNotes = selNotes;
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public long getItemId(int position) {
        // The note's creation time serves as its item id, so two notes created at the same time
        // share an id.
        return notes == null ? 0 : notes.get(position).getTimeCreated();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Note note = notes.get(position);
        // A null entry returns before any view is set, leaving the holder with whatever it showed
        // last.
        if (note == null) return;
        NoteHolder nHolder = (NoteHolder) holder;
        nHolder.titleView.setText(note.getTitle());
        // Only non-empty content is bound; otherwise contentView is left empty.
        nHolder.contentView.setText("");
        if (note.getContent() != null) {
            if (!TextUtils.isEmpty(note.getContent())) {
                String str = note.getContent();
                // Each img tag, from "<img" to the first ">", becomes a glyph entity plus "
                // Image". For example "a<img src=x.png>b" becomes "a&#xf030; Imageb".
                String b = str.replaceAll("<img.+?>","&#xf030; Image");
                Spanned content = TextHelper.toHtmlSpanned(b);
                // The content view switches to the icon font so the glyph entity from the img
                // replacement draws as an icon; loadTypeface is called on each bind that has
                // content.
                Typeface typeface = FontUtils.loadTypeface(WITHU.getInstance(), "fonts/fontawesome-webfont.ttf");
                nHolder.contentView.setTypeface(typeface);
                nHolder.contentView.setText(content);
            }
        }

        // set time
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        DateFormat dateTimeFormat = new SimpleDateFormat("E, hh:mm a", Locale.ENGLISH);
        Date date = new Date(note.getTimeUpdated());
        String time;
        if(DateUtils.isToday(note.getTimeUpdated())){
            time = context.getString(R.string.last_updated_today) + " " + timeFormat.format(date.getTime());
        } else if(DateUtils2.isYesterday(note.getTimeUpdated())) {
            time = context.getString(R.string.last_updated_yesterday) + " " + timeFormat.format(date.getTime());
        } else {
            time = context.getString(R.string.last_updated_at) + " " + dateTimeFormat.format(date.getTime());
        }
        nHolder.timeView.setText(time);

        // set layout highlight
        if (selectedNotes.contains(notes.get(position))) {
            nHolder.container.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            nHolder.container.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.note_box_layout, parent, false);
        NoteHolder vh = new NoteHolder(view);
        return vh;
    }

    public static class NoteHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public CustomTextView titleView, contentView, timeView;

        public NoteHolder(View v) {
            super(v);

            titleView = (CustomTextView) v.findViewById(R.id.title_txt);
            contentView = (CustomTextView) v.findViewById(R.id.content_txt);
            timeView = (CustomTextView) v.findViewById(R.id.time_text);
            container = (RelativeLayout) v.findViewById(R.id.linear_note_item);

        }

    }

}
