/*
 * Lists user search results, with each row showing a photo, a name with age, a status line and a
 * connection marker. onBindViewHolder fills a row from the User at its position and hides views
 * whose data is missing. The photo comes either from a remote storage URL, with a progress ring,
 * or from a local placeholder chosen by gender. Tapping a remote photo opens SlideMediaActivity
 * through animateClick with a shared-element transition.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.emoticon.MediaFiles;
import helpers.IdGenerator;
import app.glide2.AppRequestOptions;
import app.layout.ViewInflater;
import org.joda.time.DateTime;
import org.joda.time.Years;
import androidx.core.app.ActivityOptionsCompat;

import com.alravio.withu.R;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.glide.GlideImageLoader;
import com.alravio.withu.ui.activities.SlideMediaActivity;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<User> users;
    public Activity activity;
    /**
     * Shared across binds and reset at the start of each photo step, so it only holds the
     * placeholder chosen for the row being bound.
     */
    public int placeholderRes = R.drawable.avatar_boy;

    public SearchResultAdapter(Activity activity, List<User> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        User user = users.get(position);
        if (user != null) {
            if (user.getLoveName() != null) {
                // Each branch sets visibility both ways because rows are recycled and may still
                // carry the previous user's state.
                if (user.isConnectedWithMe()) {
                    ((SearchResultViewHolder) holder).connectionStatus.setVisibility(View.VISIBLE);
                } else {
                    ((SearchResultViewHolder) holder).connectionStatus.setVisibility(View.GONE);
                }

                ((SearchResultViewHolder) holder).name.setVisibility(View.VISIBLE);
                DateTime today = new DateTime(
                        System.currentTimeMillis());
                // Age is the whole number of years between birthdate and now; for example, someone
                // born 25 years and 3 months ago gives 25.
                DateTime birthdate = new DateTime(user.getBirthdate());
                Years age = Years
                        .yearsBetween(birthdate, today);

                // Ages of 12 or less show the bare name; older users show, for example, "Name,
                // 25".
                if (age.getYears() > 12) {
                    ((SearchResultViewHolder) holder).name.setText(String.format("%s, %s", user.getLoveName(), String.valueOf(age.getYears())));
                } else {
                    ((SearchResultViewHolder) holder).name.setText(user.getLoveName());
                }

            } else {
                ((SearchResultViewHolder) holder).name.setVisibility(View.GONE);
            }

            if (user.getStatus() != null && !TextUtils.isEmpty((user).getStatus())) {
                ((SearchResultViewHolder) holder).status.setVisibility(View.VISIBLE);
                ((SearchResultViewHolder) holder).status.setText(user.getStatus());
            } else {
                ((SearchResultViewHolder) holder).status.setVisibility(View.GONE);
            }

            placeholderRes = R.drawable.avatar_boy;
            // Gender is matched case-insensitively; any other value, including null, keeps the boy
            // avatar.
            if (user.getGender() != null && user.getGender().equalsIgnoreCase("Female")) {
                placeholderRes = R.drawable.avatar_girl;
            }

            // Only URLs under the storage host prefix are fetched remotely; anything else,
            // including a valid URL on another host, falls back to the local placeholder.
            if (MediaFiles.isValidString(user.getImageUrl()) && user.getImageUrl().startsWith("https://firebasestorage.googleapis.com/")) {
                ((SearchResultViewHolder) holder).progress.setVisibility(View.VISIBLE);
                ((SearchResultViewHolder) holder).progress.setIndeterminate(false);

                // The photo view and the progress ring are both handed to the loader; the request
                // uses the incognito icon as its placeholder and lets Glide pick the disk cache
                // strategy.
                new GlideImageLoader(((SearchResultViewHolder) holder).photo,
                        ((SearchResultViewHolder) holder).progress,
                        activity,null,null).load(user.getImageUrl(), new AppRequestOptions().apply(MediaHelpers.placeholderOptions(R.drawable.incognito_icon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)));

            } else {
                ((SearchResultViewHolder) holder).progress.setVisibility(View.GONE);
                // The placeholder is requested at 100 by 100 pixels rather than at the view's
                // size.
                IdGenerator.with(((SearchResultViewHolder) holder).photo.getContext()).load(placeholderRes).override(100, 100).into(((SearchResultViewHolder) holder).photo);
            }

            ((SearchResultViewHolder) holder).photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, and it
                    // is bounds-checked so a stale or removed row cannot index past the list.
                    int pos = holder.getLayoutPosition();
                    if (pos >= 0 && users.size() > pos) {
                        User user = users.get(pos);
                        // Repeats the bind-time URL check, so tapping a placeholder photo does
                        // nothing.
                        if (user != null && MediaFiles.isValidString(user.getImageUrl()) && user.getImageUrl().startsWith("https://firebasestorage.googleapis.com/"))
                            animateClick((AppCompatImageView) v, user.getImageUrl());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.search_result_item, parent, false);
        return new SearchResultViewHolder(v);
    }

    private void animateClick(AppCompatImageView photo, String url) {
        if (url != null && activity != null && !activity.isFinishing()) {
            Intent i = null;
            Content content = new Content();
            content.setContent(url);
            content.setCType(1);
            i = new Intent(activity, SlideMediaActivity.class);
            i.putExtra("content", content);
            i.putExtra("connection", true);
            // The photo only animates into SlideMediaActivity if a view there carries the same
            // transition name, "media".
            ActivityOptionsCompat optionsCompat
                    = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, photo, "media");
            activity.startActivity(i, optionsCompat.toBundle());
        }
    }

    /**
     * Static, unlike ColorPickerAdapter's holder, since it only caches the view lookups done once
     * per inflated row.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView photo;
        public CustomTextView name, status, connectionStatus;
        public CircularProgressBar progress;

        public SearchResultViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.userProfilePhoto);
            progress = view.findViewById(R.id.progress_download_me);
            name = view.findViewById(R.id.tv_name);
            status = view.findViewById(R.id.tv_status);
            connectionStatus = view.findViewById(R.id.tv_connection_status);
        }
    }
}
