/*
 * Shows a paged list of ratings in a RecyclerView. Each rating becomes a row with stars, rater,
 * visit, optional staff name, review text, photo and date, and a null entry in the list becomes a
 * spinner row. Callers fill the list with setRatings or addRatings, turn the spinner on and off
 * with setLoadingMore while the next page is fetched, and patch single rows by visit id with
 * updateRating or removeByVisitId. getItemViewType picks the row kind from whether the entry is
 * null, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it, while a row
 * click reports its bound rating through the listener from setClickListener.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.weldaza.fma.views.widgets.CircleImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.connect.utils.time.DateFormatUtils;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RatingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_PROGRESS = 0;
    private Context context;
    /**
     * Holds the real ratings plus null entries that stand for the spinner row; getItemCount counts
     * those nulls as rows too.
     */
    private List<Rating> ratings = new ArrayList<>();
    /**
     * Defaults to true, so staff names are shown when the adapter is built without GymSettings.
     */
    private boolean instructorNameAvailable = true;
    private boolean loadingMore = false;
    /**
     * Each RatingHolder copies this listener when it is created, so a listener set after rows
     * already exist does not reach those rows.
     */
    private TaskCallback<Rating> clickListener;

    public RatingsAdapter(Context context, GymSettings gymSettings) {
        this.context = context;
        if (gymSettings != null)
            instructorNameAvailable = gymSettings.isInstructorNameAvailable();
    }

    /**
     * Appends at the end and notifies only the new range; with 10 entries and 5 new ratings,
     * positions 10 to 14 are reported inserted. If the spinner placeholder is present, the new
     * ratings land after it.
     */
    public void addRatings(List<Rating> ratings) {
        int start = this.ratings.size();
        this.ratings.addAll(ratings);
        notifyItemRangeInserted(start, ratings.size());
    }

    public void addRatings(Rating[] ratings) {
        addRatings(Arrays.asList(ratings));
    }

    public void setRatings(Rating[] ratings) {
        setRatings(Arrays.asList(ratings));
    }

    /**
     * Replaces everything and resets loadingMore, because clear also drops any placeholder; the
     * whole data set is notified since any row may differ.
     */
    public void setRatings(List<Rating> ratings) {
        this.ratings.clear();
        this.loadingMore = false;
        this.ratings.addAll(ratings);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than VIEW_TYPE_ITEM gets the spinner row, and VIEW_TYPE_PROGRESS is the
        // only other value getItemViewType returns.
        if (viewType != VIEW_TYPE_ITEM) {
            holder = new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_item, parent, false));
        } else {
            holder = new RatingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_review_row, parent, false), clickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which follows from the null check in getItemViewType.
        if (holder instanceof RatingHolder) {
            Rating rating = ratings.get(position);
            ((RatingHolder) holder).bind(context, rating, instructorNameAvailable);
        } else {
            ((ProgressHolder) holder).setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (ratings.get(position) == null) {
            return VIEW_TYPE_PROGRESS;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Adds or removes the trailing null placeholder only when the state changes, so repeated calls
     * with the same value do nothing. The placeholder is removed only when it is the last entry,
     * so no ratings should be appended between turning loading on and off.
     */
    public void setLoadingMore(boolean isLoadingMore) {
        if (isLoadingMore && !this.loadingMore) {
            this.loadingMore = true;
            ratings.add(null);
            notifyItemInserted(ratings.size() - 1);
        } else if (!isLoadingMore && this.loadingMore) {
            this.loadingMore = false;
            if (ratings.get(ratings.size() - 1) == null) {
                ratings.remove(ratings.size() - 1);
                // After the removal the size equals the removed index: with 11 entries and the
                // placeholder at 10, size becomes 10 and position 10 is reported removed.
                notifyItemRemoved(ratings.size());
            }
        }
    }

    /**
     * Linear scan returning the first matching index, or -1 when none matches; the index is also
     * the adapter position because this list has no header rows.
     */
    public int findPositionByVisitId(long visitId) {
        for (int i = 0; i < ratings.size(); i++) {
            // skip the loading placeholder
            if (ratings.get(i) != null && ratings.get(i).getVisitId() == visitId) {
                return i;
            }
        }
        return -1;
    }

    public void removeByVisitId(long visitId) {
        int index = findPositionByVisitId(visitId);
        if (index >= 0) {
            ratings.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Matches by visit id, so the new object replaces the old one in place and only that row
     * rebinds; a rating whose visit id is not in the list is ignored.
     */
    public void updateRating(Rating rating) {
        int index = findPositionByVisitId(rating.getVisitId());
        if (index >= 0) {
            ratings.set(index, rating);
            notifyItemChanged(index);
        }
    }

    public void setClickListener(TaskCallback<Rating> listener) {
        clickListener = listener;
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }

        public void setIndeterminate(boolean indeterminate) {
            progressBar.setIndeterminate(indeterminate);
        }
    }


    public static class RatingHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind, so the click handler set up in the constructor reports the
         * rating this recycled row currently shows.
         */
        private Rating rating;
        private CircleImageView userImage;
        private StarBar ratingBar;
        private TextView raterName;
        private TextView visitName;
        private TextView staffName;
        private TextView reviewText;
        private TextView visitDate;


        public RatingHolder(View itemView, final TaskCallback<Rating> listener) {
            super(itemView);
            userImage = (CircleImageView) itemView.findViewById(R.id.rating_row_user_image);
            ratingBar = (StarBar) itemView.findViewById(R.id.rating_row_rating_bar);
            raterName = (TextView) itemView.findViewById(R.id.rating_row_rater_name);
            visitName = (TextView) itemView.findViewById(R.id.rating_row_visit_name);
            staffName = (TextView) itemView.findViewById(R.id.rating_row_visit_staff);
            reviewText = (TextView) itemView.findViewById(R.id.rating_row_review_text);
            visitDate = (TextView) itemView.findViewById(R.id.rating_row_visit_date);


            userImage.setFillColorResource(R.color.menuPrimaryText);
            userImage.setBorderColorResource(R.color.menuPrimaryText);
            userImage.setDefaultImageResId(R.drawable.staff_profile);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTaskComplete(rating);
                }
            });
        }

        public void bind(Context context, Rating rating, boolean instructorNameAvailable) {
            this.rating = rating;
            ratingBar.setStarRating(rating.getRating());
            raterName.setText(context.getString(R.string.rating_by, rating.getUserFirstNameLastInitial()));
            visitName.setText(rating.getVisitName());
            // Both branches set text because holders are recycled, so a row must not keep the
            // staff name of an earlier rating. The name is shown only when it is non-empty and the
            // gym allows instructor names.
            if (!TextUtils.isEmpty(rating.getStaffName()) && instructorNameAvailable)
                staffName.setText(context.getString(R.string.visit_with, rating.getStaffName()));
            else
                staffName.setText(null);
            // Same reset for the review text; the shown text is trimmed of leading and trailing
            // whitespace.
            if (!TextUtils.isEmpty(rating.getReviewText()))
                reviewText.setText(rating.getReviewText().trim());
            else
                reviewText.setText(null);
            userImage.setImageUrl(rating.getUserImageUrl(), ApiProvider.getInstance().getImageLoader());
            visitDate.setText(DateFormatUtils.formatDate(rating.getCreatedDate()));
        }

    }
}
