/*
 * Enumerates two service category kinds; declaration order fixes each constant's ordinal.
 */
package com.galrelor.android.api.sales.model.enums;

public enum CServiceCategoryType {
    Class,
    Enrollment
}
