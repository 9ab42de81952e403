/*
 * Lists attendance visits grouped by day, and each row shows the class name, an optional staff
 * name, the location, a time range and a rate/review control. Section names come from formatting
 * each visit's start date. Rows are filled in by VisitViewHolder.bind, which also decides whether
 * rating is offered. The existing rating is read from ReferenceDataCache by visit id. Tapping the
 * button or the star bar opens RateReviewDialog, and when the dialog's callback runs, the button
 * is set up again and the whole list is rebound so the new rating shows.
 */
package com.weldaza.fma.views.adapters;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.views.dialogs.RateReviewDialog;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.domain.Rating;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class VisitAdapter extends SectionedAdapter<Visit> {

    private boolean showStaff;
    /**
     * A single time formatter is shared by every row for both the start and the end times.
     */
    private final DateFormat dateFormat = DateFormats.getTimeFormat();
    private final boolean ratingDisabled;
    private FragmentActivity activity;

    public VisitAdapter(FragmentActivity activity, List<Visit> data, boolean showStaff, boolean ratingDisabled) {
        super(activity, R.layout.collapsible_header_row, android.R.id.text1, data, new SectionNamer<Visit>() {
            // Gives the full weekday name, a slash, then the full month name and day number,
            // upper-cased when returned. All visits without a start time share one empty section
            // name.
            private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM d");
            @Override
            public String getSectionName(Visit visit) {
                return visit.getStartDateTime() != null
                        ? dayFormat.format(visit.getStartDateTime()).toUpperCase()
                        : "";
            }
        });
        this.showStaff = showStaff;
        this.ratingDisabled = ratingDisabled;
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return buildViewHolder(viewType, view);
    }

    protected VisitViewHolder buildViewHolder(int viewType, View view) {
        return new VisitViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {

        Visit visit = (Visit) getItem(position);
        VisitViewHolder visitHolder = (VisitViewHolder) holder;
        visitHolder.bind(visit);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.profile_myattendance_row;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    private class VisitViewHolder extends RecyclerView.ViewHolder {

        private TextView staffView;
        private TextView nameView;
        private TextView timeView;
        private TextView locationView;
        private Button rateButton;
        private StarBar starBar;

        public VisitViewHolder(View rowView) {
            super(rowView);
            staffView = (TextView) rowView.findViewById(R.id.visit_staff);
            nameView = (TextView) rowView.findViewById(R.id.visit_name);
            timeView = (TextView) rowView.findViewById(R.id.visit_time);
            locationView = (TextView) rowView.findViewById(R.id.visit_location);
            rateButton = (Button) rowView.findViewById(R.id.rate_review_button);
            starBar = (StarBar) rowView.findViewById(R.id.rate_review_starbar);
            // The button is tinted with the success colour once, when the holder is created,
            // rather than on every bind.
            ButtonStyler.applyButtonColor(rateButton,
                    ContextCompat.getColor(VisitAdapter.this.getContext(),
                            R.color.successAction));
        }

        void bind(final Visit visit) {
            // Each branch sets visibility explicitly because holders are recycled, so a row reused
            // from a visit that had a staff name would otherwise keep showing it.
            if (showStaff && visit.getStaff() != null && !TextUtils.isEmpty(visit.getStaff().getName())) {
                staffView.setVisibility(View.VISIBLE);
                staffView.setText(visit.getStaff().getName());
            } else {
                staffView.setVisibility(View.GONE);
            }
            if (visit.getLocation() != null) {
                locationView.setText(visit.getLocation().getName());
            } else {
                // Clears any location text left over from a recycled row.
                locationView.setText(null);
            }
            nameView.setText(Html.fromHtml(visit.getName()));
            String time = "";
            // When the time is TBD or there is no start, the TBD string is shown. A start with no
            // end shows only the start time, and when both exist the row shows "start - end".
            if (visit.isVisitTimeTBD() || visit.getStartDateTime() == null) {
                time = VisitAdapter.this.getContext().getString(R.string.enrollment_time_tbd);
            } else {
                if (visit.getEndDateTime() == null) {
                    time = dateFormat.format(visit.getStartDateTime());
                } else {
                    time = String.format("%s - %s", dateFormat.format(visit.getStartDateTime()), dateFormat.format(visit.getEndDateTime()));
                }
            }
            timeView.setText(time);

            // An id of 0 counts as having no id. Rating is offered only when it is not disabled,
            // the visit has an id, and its end time is before now, so a visit with no end time
            // never gets the button.
            boolean visitHasId = visit.getId() != 0;
            boolean visitIsFinished = visit.getEndDateTime() != null && visit.getEndDateTime().getTime() < System.currentTimeMillis();

            if (!ratingDisabled && visitHasId && visitIsFinished) {
                setupRateButton(visit);
            } else {
                hideRateButton();
            }
        }

        void setupRateButton(final Visit visit) {
            // The same listener serves both the button and, when a rating exists, the star bar.
            View.OnClickListener onRateOrEditListener= new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog receives the cached rating for this visit's id, which is null
                    // when none is cached.
                    DialogFragment rrDialog =
                            RateReviewDialog.newInstance(visit,
                                    ReferenceDataCache.getInstance().getRating(visit.getId()),
                                    new TaskCallback<com.galrelor.domain.Rating>() {
                                @Override
                                public void onTaskComplete(com.galrelor.domain.Rating visitRating) {
                                    // On completion, the button label and stars are refreshed from
                                    // the cache, and every row is then rebound.
                                    setupRateButton(visit);
                                    VisitAdapter.this.notifyDataSetChanged();
                                }
                            });

                    rrDialog.show(VisitAdapter.this.activity.getSupportFragmentManager(), "RateReviewDialog");

                    AnalyticsTracker.getInstance().logAmplitudeEvent("(My Attendance) | Rate and review tapped");
                }
            };

            rateButton.setVisibility(View.VISIBLE);
            rateButton.setOnClickListener(onRateOrEditListener);
            rateButton.setEnabled(true);

            rateButton.setOnClickListener(onRateOrEditListener);
            rateButton.setVisibility(View.VISIBLE);

            // The cache is read on each setup, so the label and stars follow whatever rating is
            // cached at that moment.
            com.galrelor.domain.Rating visitRating =
                    ReferenceDataCache.getInstance().getRating(visit.getId());

            // With a cached rating, the button reads as edit and the stars show the stored value.
            // Without one, the stars are hidden and the button reads as rate.
            if (visitRating != null) {
                rateButton.setText(R.string.edit_review_button);
                starBar.setVisibility(View.VISIBLE);
                starBar.setStarRating(visitRating.getRating());
                starBar.setOnClickListener(onRateOrEditListener);
            } else {
                starBar.setVisibility(View.GONE);
                rateButton.setText(R.string.rate_review_button);
            }
        }

        /**
         * Removing the listener as well as hiding the button stops a recycled row from opening the
         * dialog for a visit it no longer shows.
         */
        void hideRateButton() {
            rateButton.setVisibility(View.GONE);
            rateButton.setOnClickListener(null);
            starBar.setVisibility(View.GONE);
        }
    }
}
