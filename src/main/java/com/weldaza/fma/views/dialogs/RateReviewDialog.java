/*
 * onCreateDialog builds a star bar and a text field, filled in from any existing rating. onStart
 * then takes over the submit button, so a click validates and submits without closing the dialog.
 * submit posts a VisitReview, deleting the old rating first when there is one. On success,
 * reloadRatings refreshes ReferenceDataCache, and finish reads the visit's rating from that cache
 * for the callback before dismissing. The fragment is retained, so its fields survive a rotation
 * while requests are in flight.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.AnalyticsTracker;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.domain.Rating;
import com.galrelor.domain.apiModels.VisitReview;

/**
 * Rates a visit with one to five stars and an optional review. An earlier rating of the visit is replaced. When the
 * review is posted the client's ratings are loaded again and the visit's new rating goes to the callback.
 */
public class RateReviewDialog extends AppCompatDialogFragment {

    private Visit visit;
    /**
     * Holds the existing rating, or null for a first review. It is set to null once the old rating
     * is deleted, so a retried submit does not delete again.
     */
    private Rating rating;
    private TaskCallback<Rating> callback;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Used only as a property of the analytics event.
     */
    private boolean fromNotification;
    private RatingBar starsBar;
    private EditText reviewField;

    public static RateReviewDialog newInstance(Visit visit, Rating rating, TaskCallback<Rating> callback) {
        return newInstance(visit, rating, callback, null, false);
    }

    /**
     * @param fromNotification whether the review notification opened the dialog
     */
    public static RateReviewDialog newInstance(Visit visit, Rating rating, TaskCallback<Rating> callback,
                                               DialogInterface.OnDismissListener dismissListener, boolean fromNotification) {
        RateReviewDialog dialog = new RateReviewDialog();
        dialog.visit = visit;
        dialog.rating = rating;
        dialog.callback = callback;
        dialog.dismissListener = dismissListener;
        dialog.fromNotification = fromNotification;
        // the callbacks are not parcelable: keep them across configuration changes
        dialog.setRetainInstance(true);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        starsBar = new RatingBar(getActivity());
        starsBar.setNumStars(5);
        // Whole stars only, so the bar reads 0 to 5 and the int cast in onStart loses nothing.
        starsBar.setStepSize(1);
        reviewField = new EditText(getActivity());
        reviewField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        reviewField.setHint(R.string.rate_review_hint);
        // Editing starts from the earlier stars and text.
        if (rating != null) {
            starsBar.setRating(rating.getRating());
            reviewField.setText(rating.getReviewText());
        }

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts sixteen density-independent pixels to screen pixels. At density 3.0 this gives
        // 48 px on the left and right.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        content.addView(starsBar, barParams);
        content.addView(reviewField);

        // The visit name is rendered as HTML, so markup in it shows as formatting instead of as
        // tags.
        return new StyledDialog.Builder(getActivity())
                .setTitle(R.string.rate_review_button)
                .setMessage(Html.fromHtml(visit.getName()))
                .setView(content)
                // replaced in onStart, so that the dialog stays open until the review is posted
                .setPositiveButton(R.string.rate_review_submit, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows its dialog in super.onStart, so the buttons exist by this point.
        // Setting a click listener on the button view replaces the default handler, which would
        // dismiss the dialog.
        final AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stars = (int) starsBar.getRating();
                // Zero stars is refused with a toast, and the dialog stays open.
                if (stars < 1) {
                    Toast.makeText(getActivity(), R.string.rate_review_no_stars, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so a second tap cannot send a duplicate request; the error handler
                // turns it back on.
                v.setEnabled(false);
                // A review that is empty after trimming is still sent.
                submit(new VisitReview(visit.getId(), stars, reviewField.getText().toString().trim()));
            }
        });
    }

    private void submit(final VisitReview review) {
        // Shared by the delete and the post requests. The isAdded check covers a fragment that was
        // detached before the response arrived, when there is no dialog to touch.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.server_data_error, Toast.LENGTH_SHORT).show();
                    ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        };
        final Response.Listener<Void> posted = new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Rate and Review) | Review submitted",
                        "Opened from notification", fromNotification);
                // Only a successful post refreshes the cache. The dialog stays open until that
                // reload ends.
                reloadRatings();
            }
        };
        if (rating == null) {
            ApiProvider.getInstance().getRatingService().postReview(review, posted, errorListener);
        } else {
            // a visit has one rating: the earlier one goes first
            ApiProvider.getInstance().getRatingService().deleteRatingById(rating.getId(), new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    ReferenceDataCache.getInstance().removeRating(visit.getId());
                    // If the post that follows then fails, the next tap goes straight to
                    // postReview, because the old rating is already gone from the server and the
                    // cache.
                    rating = null;
                    ApiProvider.getInstance().getRatingService().postReview(review, posted, errorListener);
                }
            }, errorListener);
        }
    }

    private void reloadRatings() {
        ApiProvider.getInstance().getRatingService().getMyRatings(new Response.Listener<Rating[]>() {
            @Override
            public void onResponse(Rating[] ratings) {
                ReferenceDataCache.getInstance().cacheRatings(ratings);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed reload still finishes. The cache was not refreshed, so the callback
                // gets the visit's entry as it stood before.
                finish();
            }
        });
    }

    private void finish() {
        if (callback != null) {
            // Called even when the fragment is no longer added, so the caller still learns the
            // result after a rotation or a close.
            callback.onTaskComplete(ReferenceDataCache.getInstance().getRating(visit.getId()));
        }
        if (isAdded()) {
            // Responses can arrive after the activity has saved its state, when a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded after the superclass has handled it, on every close, whether by submit, cancel
        // or back press.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        // a retained dialog fragment would otherwise lose its dialog on rotation
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
