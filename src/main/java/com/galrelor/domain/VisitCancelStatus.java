package com.galrelor.domain;

/** Whether a visit can be cancelled; the server sends the ordinal. */
public enum VisitCancelStatus {
    NON_CANCELLABLE,
    CANCELLABLE,
    CANCELLABLE_LATE
}
