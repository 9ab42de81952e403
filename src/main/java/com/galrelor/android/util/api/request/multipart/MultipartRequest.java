/*
 * Builds a Volley request that uploads byte arrays as multipart/form-data and reads the reply
 * through the JSON base request. Each constructor stores field names, file names and data, sets a
 * boundary and calls buildBody right away, so the body is fixed at construction.
 * getBodyContentType and getBody then hand Volley that boundary and the prebuilt bytes.
 */
package com.galrelor.android.util.api.request.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.android.util.log.Log;

import java.io.IOException;
import java.util.Map;

public class MultipartRequest<T> extends JsonRequest<T> {
    private byte[] body;
    private final String[] fileNames;
    private String boundary;
    private final byte[][] fileData;
    private String[] fieldNames;
    public static final String TAG = "a";

    /**
     * Names every file part "Data"; a null fileData gives an empty name array, and buildBody's
     * null check then adds no parts.
     */
    @Deprecated
    public MultipartRequest(int method, String url, Class<T> classType,
            Map<String, String> headers,
            Response.Listener<T> successListener,
            Response.ErrorListener errorListener,
            String[] fieldNames, byte[][] fileData) {
        super(method, url, classType, headers, successListener, errorListener);
        this.fieldNames = fieldNames;
        this.fileData = fileData;
        int index;
        if (this.fileData != null) {
            fileNames = new String[fileData.length];
            for (index = 0; index < fileData.length; index++) {
                fileNames[index] = "Data";
            }
        } else {
            fileNames = new String[0];
        }
        // The boundary is the current time in milliseconds. It is set before buildBody because the
        // body and the content type header must use the same value.
        boundary = "" + System.currentTimeMillis();
        buildBody();
    }

    public MultipartRequest(int method, String url, Class<T> classType,
            Map<String, String> headers,
            Response.Listener<T> successListener,
            Response.ErrorListener errorListener,
            String[] fieldNames,
            String[] fileNames,
            byte[][] fileData) {
        super(method, url, classType, headers, successListener, errorListener);
        this.fieldNames = fieldNames;
        this.fileNames = fileNames;
        this.fileData = fileData;
        boundary = "" + System.currentTimeMillis();
        buildBody();
    }


    private void buildBody() {
        try {
            MultipartFormData.MultipartBuilder multipartBuilder = new MultipartFormData.MultipartBuilder(boundary);
            // Parts are added only when all three arrays exist and have equal lengths. For
            // example, two data arrays with three field names add nothing, and the body is built
            // with no parts.
            if (fileData != null && fieldNames != null && fileNames != null && (fileData.length == fieldNames.length && fieldNames.length == fileNames.length)) {
                for (int index = 0; index < fileData.length; index++) {
                    multipartBuilder.addPart(fieldNames[index], fileNames[index], fileData[index]);
                }
            }
            body = multipartBuilder.build();
        } catch (IOException e) {
            // On IOException the error is logged and body stays null, so getBody returns null.
            Log.e(TAG, "IOException writing to ByteArrayOutputStream", e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body;
    }
}
