/*
 * Models a server error body whose Message field holds a JSON string with an error entry.
 * getErrorType parses that inner JSON and maps known values to an ErrorType. getLockoutDate is
 * valid only once a lockout is detected, and reads the unlock time out of the same text.
 */
package com.weldaza.fma.error;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ErrorResponse {

    public enum ErrorType {
        INVALID_GRANT,
        UNAUTHORIZED_CLIENT,
        USER_LOCKED_OUT,
        UNKNOWN
    }

    @SerializedName("Message")
    private String message;

    private String extractMessage() {
        if (message == null) {
            return null;
        }
        // The inner text is parsed afresh on every call; text that is not a JSON object makes Gson
        // throw rather than return null.
        return new Gson().fromJson(message, ErrorPayload.class).error;
    }

    public ErrorType getErrorType() {
        String errorMessage = extractMessage();
        if (errorMessage == null) {
            return ErrorType.UNKNOWN;
        }
        if (errorMessage.equals("unauthorized_client")) {
            return ErrorType.UNAUTHORIZED_CLIENT;
        } else if (errorMessage.equals("invalid_grant")) {
            return ErrorType.INVALID_GRANT;
        } else if (errorMessage.startsWith("Current User is Locked out until ")){
            return ErrorType.USER_LOCKED_OUT;
        } else {
            return ErrorType.UNKNOWN;
        }
    }

    public Date getLockoutDate() {
        // Callers must check getErrorType first; any other type throws IllegalStateException.
        if (getErrorType() != ErrorType.USER_LOCKED_OUT) {
            throw new IllegalStateException();
        }
        if (extractMessage() == null) {
            return null;
        }
        String[] splittedErrorMessage = extractMessage().split(" ");
        // Expects exactly nine space-separated tokens: the six-word prefix, then the date, the
        // time and the AM/PM marker; any other count yields null.
        if (splittedErrorMessage.length != 9) {
            return null;
        }

        final int dateIndex = 6;
        String stringDate = splittedErrorMessage[dateIndex] + " " +
                splittedErrorMessage[dateIndex + 1] + " " +
                splittedErrorMessage[dateIndex + 2];
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm:ss a", Locale.US);
        // The time is read as UTC in US format; unparseable text returns null instead of throwing.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormat.parse(stringDate);
        } catch (ParseException e) {
            return null;
        }
    }

    private static class ErrorPayload {
        @SerializedName("error")
        public String error;
    }
}
