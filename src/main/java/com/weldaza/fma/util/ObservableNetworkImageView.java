/*
 * Image view that fetches its bitmap through a Volley ImageLoader; setImageUrl cancels any earlier
 * request, then reports the outcome to the listener set by setResponseListener.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An image view that loads its image from a URL and tells a listener whether the download worked.
 */
public class ObservableNetworkImageView extends ImageView {

    private ImageDownloadListener responseListener;
    /**
     * The request in flight, kept so that a new URL can cancel it.
     */
    private ImageLoader.ImageContainer imageContainer;

    public ObservableNetworkImageView(Context context) {
        super(context);
    }

    public ObservableNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResponseListener(ImageDownloadListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cancelling first stops a slower earlier download from landing over the image of the
        // newer URL.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        // An empty URL clears the picture and reports neither success nor failure.
        if (StringUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls this once with a null bitmap when the image is not cached, then
                // again when it arrives, so success is reported only once there is a bitmap.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (responseListener != null) {
                        responseListener.onDownloadSucceeded();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.onDownloadFailed();
                }
            }
        });
    }
}
