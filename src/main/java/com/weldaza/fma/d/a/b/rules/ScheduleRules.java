/*
 * Decides whether a schedule is left off the enrollment tab, either for being unavailable or for
 * having an excluded program id.
 */
package com.weldaza.fma.d.a.b.rules;

import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.ClassSchedule;

public class ScheduleRules {

    public static boolean isExcluded(ClassSchedule schedule) {

        String[] excludeProgramIds = AppConfig.excludeProgramIdsOnEnrollmentTab;

        boolean hasProgram =
                (schedule.getClassDescription() != null)
                        && (schedule.getClassDescription().getProgram() != null);

        boolean hide = false;
        // An unavailable schedule is hidden unless AppConfig.showUnavailableEnrollments is true;
        // when the flag is false and the schedule is unavailable, the method returns true without
        // checking ids.
        hide = !AppConfig.showUnavailableEnrollments && !schedule.getIsAvailable();

        // Inside this branch hide is always false, so the result reduces to whether the program id
        // matches an entry in AppConfig.excludeProgramIdsOnEnrollmentTab.
        if (hasProgram && !hide) {
            int programId = schedule.getClassDescription().getProgram().getId();

            boolean isExcluded = false;
            for (String excludedIdText : excludeProgramIds) {
                int exclude = Integer.valueOf(excludedIdText);
                if (exclude == programId) {
                    isExcluded = true;
                    break;
                }
            }

            return isExcluded || hide;
        }

        return hide;
    }

}
