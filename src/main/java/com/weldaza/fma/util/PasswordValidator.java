package com.weldaza.fma.util;

import android.support.annotation.NonNull;

import com.weldaza.fma.error.DataException;
import com.weldaza.fma.error.ParamException;
import com.weldaza.fma.error.ServiceException;
import com.weldaza.fma.error.StateException;

import java.util.regex.Pattern;

public class PasswordValidator {
    /**
     *
     * @param password Password to validate
     * @param passwordConfirmation is the confirmation password (used for passwords mismatch)
     * @throws DataException if {@param password} is too short (n < 8)
     * @throws ParamException if {@param password} doesn't contain any digits
     * @throws StateException if {@param password} doesn't contain any alphabetic characters
     * @throws ServiceException if {@param password} and {@param passwordConfirmation} are different
     */
    public static void validatePassword(@NonNull String password, @NonNull String passwordConfirmation) throws ServiceException, DataException, ParamException, StateException {
        if (password.length() < 8) {
            throw new DataException();
        }
        if (!password.equals(passwordConfirmation)) {
            throw new ServiceException();
        }
        if (!containsDigit(password)) {
            throw new ParamException();
        }
        if (!containsLetter(password)) {
            throw new StateException();
        }
    }

    private static boolean containsLetter(String str) {
        return Pattern.matches(".*[a-zA-Z]+.*", str);
    }

    private static boolean containsDigit(String str) {
        return Pattern.matches(".*[0-9]+.*", str);
    }
}
