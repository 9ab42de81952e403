/*
 * Decides whether a client's service can still be used. It is usable only when getCurrent is
 * false, the remaining count is above zero and the expiration date is not already past.
 */
package com.weldaza.fma.d.a.b.rules;

import com.weldaza.fma.model.ClientService;

import java.util.Calendar;

public class ClientServiceRules {

    /**
     * Returns true if the ClientService can be used
     */
    public static boolean isUsable(ClientService service) {
        // The check uses the strict before(), so an expiration equal to the current instant still
        // counts as not expired.
        boolean isExpired = service.getExpirationDate().before(Calendar.getInstance().getTime());
        boolean isPaused = service.getCurrent();
        boolean hasCount = service.getRemaining() > 0;
        boolean usable = !isPaused && hasCount && !isExpired;
        return usable;
    }
}
