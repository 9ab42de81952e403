package com.weldaza.fma.views.adapters;

/**
 * A list adapter that shows a loading row at its end while the next page is being loaded.
 */
public interface LoadMoreAdapter {
    void setLoadingMore(boolean loading);
}
