/*
 * setImageUrl drives the view. It cancels any request still pending, then either shows the default
 * at once for an empty URL or asks the given Volley ImageLoader for the bitmap. The loader's
 * callbacks set the bitmap or fall back to showDefaultImage, and report success or failure to the
 * optional ImageDownloadListener. The callbacks read the default id and the listener when they
 * run, and the immediate one runs inside imageLoader.get, so both should be set before
 * setImageUrl.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.weldaza.fma.util.ImageDownloadListener;
import com.weldaza.fma.util.StringUtils;

/**
 * A round image (profile and staff photos) loaded from a URL, with a default image until it arrives
 * or when there is none.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    private @DrawableRes int defaultImageResId;
    private ImageDownloadListener responseListener;
    private ImageLoader.ImageContainer imageContainer;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(@DrawableRes int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void setResponseListener(ImageDownloadListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cancelling the earlier request keeps a late response for an old URL from replacing the
        // new image, as happens when the view is reused in a list.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (StringUtils.isEmpty(url)) {
            showDefaultImage();
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley first answers synchronously from its cache. A null bitmap on that
                // immediate call means the image is still downloading, so the default shows
                // meanwhile and the listener is not told yet. A later call brings the bitmap.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (responseListener != null) {
                        responseListener.onDownloadSucceeded();
                    }
                } else if (isImmediate) {
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefaultImage();
                if (responseListener != null) {
                    responseListener.onDownloadFailed();
                }
            }
        });
    }

    private void showDefaultImage() {
        // A zero id means no default was set, so the view is emptied rather than given resource 0.
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageDrawable(null);
        }
    }
}
