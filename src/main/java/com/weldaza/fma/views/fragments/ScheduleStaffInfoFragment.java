/*
 * Shows a staff member's picture, name and HTML bio, taken from a Staff parcelable in the
 * arguments, and zooms the picture to fill the container when it is tapped. onCreateView looks up
 * the views, and bindStaffInfo fills them on every resume. The tap handler is attached only after
 * the picture downloads. animateExpand runs the zoom-in and, on a tap of the enlarged image, the
 * zoom-out. Both share currentAnimator, so starting one cancels whichever is running.
 */
package com.weldaza.fma.views.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import com.weldaza.fma.views.widgets.CircleImageView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.ImageDownloadListener;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.Staff;

public class ScheduleStaffInfoFragment extends BaseFragment {
	private Staff staff;
	private CircleImageView instructorPicture;
	private TextView nameView;
	private TextView bioView;
	private ImageView expandedImage;
	private View container;
	/**
	 * In milliseconds, as setDuration expects.
	 */
	protected final long animationDuration = 200;
	/**
	 * Null while no zoom is running. Both the end and cancel listeners clear it.
	 */
	protected Animator currentAnimator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments staff stays null, and bindStaffInfo dereferences it, so the
			// arguments must carry the staff.
			staff = getArguments().getParcelable("ScheduleStaffInfo.ARGS_STAFF_DATA");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_schedule_staff_info, container, false);
		instructorPicture = (CircleImageView) root.findViewById(R.id.instructor_pic);
		nameView = (TextView) root.findViewById(R.id.class_instructor);
		bioView = (TextView) root.findViewById(R.id.staff_description);
		expandedImage = (ImageView)root.findViewById(R.id.expanded_image);
		this.container = root.findViewById(android.support.design.R.id.container);

		View bk = root.findViewById(R.id.classDetailBackground);
		// The detail background uses classDetailTextBackground passed through ColorUtils.withAlpha
		// with 0.8.
		bk.setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.8F)));

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		bindStaffInfo();
	}

	private void bindStaffInfo() {
		instructorPicture.setFillColorResource(R.color.classDetailTextColor);
		instructorPicture.setBorderColorResource(R.color.classDetailTextColor);
		instructorPicture.setDefaultImageResId(R.drawable.staff_profile);
		// Without an image URL the default image stays in place and no tap handler is set, so the
		// picture cannot zoom.
		String image_url = staff.getImageUrl();
		if (image_url != null) {
			instructorPicture.setImageUrl(image_url, ApiProvider.getInstance().getImageLoader());
			instructorPicture.setResponseListener(new ImageDownloadListener() {

				@Override
				public void onDownloadSucceeded() {
					// Attached only on success, so the zoom always takes a downloaded drawable.
					instructorPicture.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							animateExpand(instructorPicture, instructorPicture.getDrawable());
						}
					});
				}

				@Override
				public void onDownloadFailed() {
				}
			});
		}

		nameView.setText(Html.fromHtml(staff.getName()));
		// A null bio shows as empty text instead of being passed to Html.fromHtml.
		bioView.setText(staff.getBio() != null ? Html.fromHtml(staff.getBio()) : "");
	}


	/**
	 * Zooms the given image from the source view's bounds to the container bounds;
	 * tapping the expanded image zooms it back.
	 */
	private void animateExpand(final View sourceView, final Drawable imageDrawable) {
		// Cancelling fires the old animation's cancel listener, which clears currentAnimator
		// before the new one starts.
		if (currentAnimator != null) {
			currentAnimator.cancel();
		}

		expandedImage.setImageDrawable(imageDrawable);
		expandedImage.setBackgroundColor(0xBB000000);

		final Rect startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();


		// Both rectangles are in window coordinates. Subtracting the container's offset puts them
		// in the container's space, which the x and y animators use.
		sourceView.getGlobalVisibleRect(startBounds);
		container.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		// Widen the start bounds to the final aspect ratio so the image is not stretched
		float startScale;
		if ((float) finalBounds.width() / finalBounds.height()
				> (float) startBounds.width() / startBounds.height()) {
			// Example: final bounds of 1000x500 (ratio 2) and start bounds of 100x100 (ratio 1)
			// take this branch. startScale is 100/500 = 0.2 and startWidth is 200, so deltaWidth
			// is 50 and the start grows to 200 wide around the same centre.
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}


		// Hides the thumbnail so only the enlarged copy is seen moving.
		ViewCompat.setAlpha(sourceView, 0f);
		expandedImage.setVisibility(View.VISIBLE);


		try {
			// A top-left pivot makes scaling grow from the animated x and y. If these methods are
			// missing, the catch leaves the default pivot.
			expandedImage.setPivotX(0f);
			expandedImage.setPivotY(0f);
		}
		catch (NoSuchMethodError e) {

		}

		// Position and scale animate together, from the widened start bounds at startScale to the
		// final bounds at scale 1.
		AnimatorSet set = new AnimatorSet();
		set
			.play(ObjectAnimator.ofFloat(expandedImage, "x",
				startBounds.left, finalBounds.left))
			.with(ObjectAnimator.ofFloat(expandedImage, "y",
				startBounds.top, finalBounds.top))
			.with(ObjectAnimator.ofFloat(expandedImage, "scaleX",
				startScale, 1f))
			.with(ObjectAnimator.ofFloat(expandedImage, "scaleY",
				startScale, 1f));
		set.setDuration(animationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				currentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				currentAnimator = null;
			}
		});
		set.start();
		currentAnimator = set;

		// A tap on the enlarged image plays the same four animations in reverse, using the bounds
		// and scale captured above.
		expandedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentAnimator != null) {
					currentAnimator.cancel();
				}


				AnimatorSet set = new AnimatorSet();
				set
					.play(ObjectAnimator.ofFloat(expandedImage, "x",
						finalBounds.left, startBounds.left))
					.with(ObjectAnimator.ofFloat(expandedImage, "y",
						finalBounds.top, startBounds.top))
					.with(ObjectAnimator.ofFloat(expandedImage,
						"scaleX", 1f, startScale))
					.with(ObjectAnimator.ofFloat(expandedImage,
						"scaleY", 1f, startScale));
				set.setDuration(animationDuration);
				set.setInterpolator(new DecelerateInterpolator());
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Both ending and cancelling restore the thumbnail and hide the enlarged
						// image, so an interrupted zoom-out never leaves the picture invisible.
						ViewCompat.setAlpha(sourceView, 1f);
						expandedImage.setVisibility(View.GONE);
						currentAnimator = null;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						sourceView.setAlpha(1f);
						expandedImage.setVisibility(View.GONE);
						currentAnimator = null;
					}
				});
				set.start();
				currentAnimator = set;
			}
		});
	}
}
