package com.galrelor.android.api.sales.model;

/**
 * The reply of the Sales API's calls that answer no content (cart abandon, checkout).
 */
public class HttpResponseMessage {
}
