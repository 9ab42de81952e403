package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The birth date field must hold a date (yyyy-MM-dd) in the past.
 */
public class ValidateBirthDate implements ValidateField<CreateAccountFieldInfo> {

    /** Youngest age that may sign up while the COPPA restriction is in force. */
    private static final int MINIMUM_AGE = 13;

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        Date birthDate = parse(field.getValue());
        return birthDate != null && birthDate.before(new Date());
    }

    /**
     * True when the client is old enough to sign up, or the studio has turned the COPPA age restriction off.
     */
    public static boolean validateAge(CreateAccountFieldInfo field) {
        if (AppConfig.disableCoppaAgeRestriction) {
            return true;
        }
        Date birthDate = parse(field.getValue());
        if (birthDate == null) {
            return false;
        }
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -MINIMUM_AGE);
        return !birthDate.after(latest.getTime());
    }

    private static Date parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
