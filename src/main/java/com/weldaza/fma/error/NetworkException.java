/*
 * Builds a user-facing message from a Volley error and passes it to the ApiException superclass.
 * When the error carries a server response, its body is parsed as JSON into an ErrorResponse with
 * Gson, and the error type picks the message; a locked-out user also gets the formatted lockout
 * date. The generic network-operation message is used when there is no response, the body is empty
 * or not valid JSON, or the type is unknown.
 */
package com.weldaza.fma.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Date;
import java.util.Locale;

public class NetworkException extends ApiException {
    public NetworkException(VolleyError error) {
        super(resolveMessage(error));
    }

    private static String resolveMessage(VolleyError error) {
        String errorMessage = Application.getInstance().getString(R.string.network_operation_error);

        // A null error or an error without a network response keeps the generic message.
        if (error != null && error.networkResponse != null) {
            ErrorResponse errorResponse = parseErrorBody(error.networkResponse);
            // A body that could not be parsed also falls back to the generic message.
            if (errorResponse == null) {
                return errorMessage;
            }
            switch (errorResponse.getErrorType()) {
                case INVALID_GRANT:
                case UNAUTHORIZED_CLIENT:
                    errorMessage = Application.getInstance().getString(
                            R.string.dialog_invalid_login_message);
                    break;
                case USER_LOCKED_OUT:
                    String date = formatLockoutDate(errorResponse);
                    errorMessage = Application.getInstance().getString(R.string.dialog_invalid_login_locked_out_message, date);
                    break;
                case UNKNOWN:
                default:
                    break;
            }
        }

        return errorMessage;
    }

    private static ErrorResponse parseErrorBody(NetworkResponse response) {
        if (response == null || response.data == null || response.data.length == 0) {
            return null;
        }
        final Gson gson = new Gson();
        // Decodes with the platform default charset, not one taken from the response headers.
        final String unicode = new String(response.data);
        try {
            return gson.fromJson(unicode, ErrorResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String formatLockoutDate(ErrorResponse errorResponse) {
        Date date = errorResponse.getLockoutDate();
        if (date == null) {
            // With no lockout date the locked-out message is filled with an empty date rather than
            // failing.
            return "";
        }

        // Short date and short time in the device locale.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(date);
    }
}
