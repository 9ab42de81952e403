/*
 * Shows one promo: a network image with a loading bar until it arrives, an optional caption, and a
 * tap target that opens the promo's link. newInstance stores the Promo in the argument bundle, and
 * onCreateView binds the views and reads the Promo back. onResume then sets up the click, caption
 * and image load, so they are applied again on every resume. A tap records analytics events and
 * asks the hosting MainNavigationActivity to show the link in a browser fragment.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.ImageDownloadListener;
import com.weldaza.fma.util.ObservableNetworkImageView;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.api.request.ApiProvider;

import java.util.HashMap;
import java.util.Map;

public class PromoFragment extends BaseFragment {

    private ObservableNetworkImageView imageView;
    private TextView captionView;
    private ProgressBar loadingBar;
    private Promo promo;

    /**
     * The Promo is stored as a Serializable under a fixed key that onCreateView reads back, so
     * both key strings must stay identical.
     */
    public static Fragment newInstance(final Promo promo) {
        Bundle args = new Bundle();
        args.putSerializable("PromoFragment.ARGS_PROMO", promo);

        Fragment fragment = new PromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_promo, container, false);
        captionView = (TextView) rootView.findViewById(R.id.promo_caption);
        imageView = (ObservableNetworkImageView) rootView.findViewById(R.id.promo_image);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);

        Bundle extras = getArguments();
        if (extras != null) {
            // If there are no arguments, promo stays null and onResume skips all setup, leaving
            // only the bare inflated layout.
            promo = (Promo) extras.get("PromoFragment.ARGS_PROMO");
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.promo != null) {
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPromoLink();
                }
            });

            // A null or empty title hides the caption with GONE, so it takes no layout space
            // instead of leaving a blank row.
            if (this.promo.getTitle() != null && !this.promo.getTitle().isEmpty()) {
                captionView.setVisibility(View.VISIBLE);
                this.captionView.setText(this.promo.getTitle());
            } else {
                captionView.setVisibility(View.GONE);
            }

            loadImage();
        }
    }

    private void loadImage() {
        String imageUrl = this.promo.getUrl();

        loadingBar.setVisibility(View.VISIBLE);

        // The bar is hidden only in the success callback, and the failure callback has no body.
        this.imageView.setResponseListener(new ImageDownloadListener() {
            @Override
            public void onDownloadSucceeded() {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadFailed() {
            }
        });

        // The listener is attached before the URL is set, so it is already in place when the load
        // begins.
        this.imageView.setImageUrl(imageUrl, ApiProvider.getInstance().getImageLoader());
    }

    private void openPromoLink() {
        String promoURL = this.promo.getLink();
        // TextUtils.isEmpty treats null and "" alike, so a promo without a link ignores taps and
        // sends no analytics.
        if (!TextUtils.isEmpty(promoURL)) {
            // Send flurry event for promo item clicked
            Map<String, String> params = new HashMap<>();
            String identifier = this.promo.getFlurryIdentifier();
            // The Identifier entry is added only when non-empty, so otherwise the event is tracked
            // with an empty parameter map.
            if (identifier != null && !"".equals(identifier)) {
                params.put("Identifier", identifier);
            }
            AnalyticsTracker.getInstance().trackEvent("PromoClick", params);

            // Open the promo link in a browser fragment
            ((MainNavigationActivity) getActivity()).showFragment(BrowserFragment.newInstance(promoURL));

            // Log the promo tap event
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Promos) | Promo tapped");
        }
    }
}
