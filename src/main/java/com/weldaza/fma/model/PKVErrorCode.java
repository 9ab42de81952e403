/*
 * Carries one error entry, a message and a code string, and derives an enum category from the code
 * when first asked. getCodeType maps the recognised codes to specific values and all others to
 * PKVUnknownError, then keeps the result.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class PKVErrorCode implements Serializable {

    private static final long serialVersionUID = 4152549032749305639L;

    public enum PKVErrorCodes {
        PKVUnknownError,

        PKVInvalidEmailError,
        PKVNoConnectionError,
        PKVNotEnoughPointsError,
        PKVEmailAlreadyUsedError,
        PKVAlreadyACustomerError,
    }

    private String message;
    private String code;
    /**
     * Filled lazily by getCodeType and then kept, so call setCode before the first getCodeType
     * call; a later setCode leaves the stored category unchanged.
     */
    private PKVErrorCodes codeType;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PKVErrorCodes getCodeType() {
        if (codeType == null) {
            codeType = PKVErrorCodes.PKVUnknownError;
            // The comparisons are exact and case-sensitive, and a null code matches none of them,
            // which leaves PKVUnknownError; for example "E020" gives PKVNotEnoughPointsError,
            // while "e020" gives PKVUnknownError.
            if ("E010".equals(code)) {
                codeType = PKVErrorCodes.PKVInvalidEmailError;
            } else if ("E015".equals(code)) {
                codeType = PKVErrorCodes.PKVNoConnectionError;
            } else if ("E020".equals(code)) {
                codeType = PKVErrorCodes.PKVNotEnoughPointsError;
            } else if ("E024".equals(code)) {
                codeType = PKVErrorCodes.PKVEmailAlreadyUsedError;
            } else if ("E031".equals(code)) {
                codeType = PKVErrorCodes.PKVAlreadyACustomerError;
            }
        }

        return codeType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PKVErrorCode[")
                .append("message=").append(message)
                .append(", code=").append(code)
                .append("]");

        return sb.toString();
    }

}
