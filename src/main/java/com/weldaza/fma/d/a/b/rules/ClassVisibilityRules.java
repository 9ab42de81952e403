/*
 * Decides whether a class is hidden by OR-ing independent conditions: the class is inactive, it is
 * canceled with hide-cancel set, its program id is listed in AppConfig.excludeProgramIds, or its
 * program has the "Enrollment" schedule type on the studio or classes screen. Both program checks
 * are skipped when the description or program is null.
 */
package com.weldaza.fma.d.a.b.rules;

import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Program;

public class ClassVisibilityRules {

    /**
     * Returns true if the class should be hidden
     */
    public static boolean isHidden(ClassData classData, boolean isStudioOrClassesScreen) {

        boolean hidden = false;

        // A null active flag counts as inactive, so only an explicit true keeps the class visible
        // here.
        boolean inactive = (classData.getActive() == null) || (!classData.getActive());
        hidden = hidden || inactive;

        boolean setHidden = (classData.getHideCancel() && classData.getIsCanceled());
        hidden = hidden || setHidden;

        String[] excludeProgramIds = AppConfig.excludeProgramIds;

        boolean excludePerProgramId = false;
        boolean excludeForSpecificScreen = false;

        boolean hasProgram = (classData.getClassDescription() != null)
                && (classData.getClassDescription().getProgram() != null);

        if (hasProgram) {
            Program program = classData.getClassDescription().getProgram();
            int programId = program.getId();

            for (String excludedIdText : excludeProgramIds) {
                // Each entry is parsed with Integer.valueOf, so a non-numeric entry throws
                // NumberFormatException; with entries "12" and "40", program 40 matches on the
                // second.
                int exclude = Integer.valueOf(excludedIdText);
                if (exclude == programId) {
                    excludePerProgramId = true;
                    break;
                }
            }

            // The literal-first, case-sensitive equals gives false rather than throwing when the
            // schedule type is null.
            excludeForSpecificScreen =
                    "Enrollment".equals(program.getScheduleType())
                            && isStudioOrClassesScreen;
        }

        hidden =
                hidden || excludePerProgramId || excludeForSpecificScreen;

        return hidden;
    }

}
