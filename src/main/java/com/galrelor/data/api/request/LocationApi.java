/*
 * Handles site-level calls: fetching locations and the liability release as GETs keyed by an int
 * site id, and uploading a file as a multipart POST. The two GETs go through
 * ApiProvider.sendRequest and return the request; the upload builds its own MultipartRequest and
 * queues it through enqueueAuthorized, returning nothing.
 */
package com.galrelor.data.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.FileBytesReader;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.android.util.api.request.multipart.MultipartRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.Location;

import java.io.File;

public class LocationApi {
    private ApiProvider requests;
    private Context context = Application.getInstance();

    public LocationApi(ApiProvider requests) {
        this.requests = requests;
    }

    public JsonRequest<Location[]> getLocations(int sourceId, Response.Listener<Location[]> listener, Response.ErrorListener errorListener) {
        // Uses getSiteHeaders with an int, not the string-based getSourceHeaders used by the other
        // API classes.
        return requests.sendRequest(Request.Method.GET, ApiUrls.getLocationsUrl(), Location[].class, ApiUrls.getSiteHeaders(sourceId), listener, errorListener);

    }

    public JsonRequest<LiabilityRelease> getLiabilityRelease(int sourceId, Response.Listener<LiabilityRelease> listener, Response.ErrorListener errorListener) {
        return requests.sendRequest(Request.Method.GET, ApiUrls.getLiabilityReleaseUrl(), LiabilityRelease.class, ApiUrls.getSiteHeaders(sourceId), listener, errorListener);
    }

    public void uploadFile(final File file, int locationId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // The whole file is read into memory before the request is built; the three arrays below
        // pair up by index as part name, file name and bytes.
        byte[] bytes = FileBytesReader.readFileBytes(file);
        // Unlike the GETs, these headers carry the stored session token as well as the location id
        // as a string.
        MultipartRequest request = new MultipartRequest(Request.Method.POST, ApiUrls.getFileUploadUrl(), Void.class, ApiUrls.getAuthorizedHeaders(SessionManager.getToken(), String.valueOf(locationId)), listener, errorListener,
                new String[]{
                        "Data",
                },
                new String[]{
                        file.getName(),
                },
                new byte[][]{
                        bytes,
                });
        // The request is tagged with the current activity and queued with the application context
        // held in the field.
        request.setTag(ApiProvider.getActivity());
        requests.enqueueAuthorized(request, context);

    }

}
