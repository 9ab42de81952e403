/*
 * Checks a password and its confirmation by calling PasswordValidator.validatePassword, then
 * rethrows whichever checked exception it raises as a new exception of the same type carrying a
 * localized message from the given Context. Each exception type maps to one string resource, so
 * callers can show the message directly.
 */
package com.weldaza.fma.util;

import android.content.Context;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.error.DataException;
import com.weldaza.fma.error.ParamException;
import com.weldaza.fma.error.ServiceException;
import com.weldaza.fma.error.StateException;

public class PasswordValidator2 {

    public static void validatePassword(Context context, String password, String confirmPassword) throws ServiceException, DataException, ParamException, StateException {
        try {
            // Only the exception type from this call matters; its original message is dropped and
            // replaced below.
            PasswordValidator.validatePassword(password, confirmPassword);
        } catch (ServiceException e) {
            throw new ServiceException(context.getString(R.string.password_must_match));
        } catch (DataException e) {
            throw new DataException(context.getString(R.string.password_must_have_length));
        } catch (ParamException e) {
            throw new ParamException(context.getString(R.string.password_must_contain_number_or_special_char));
        } catch (StateException e) {
            throw new StateException(context.getString(R.string.password_must_contain_letters));
        }
    }

}
