package com.galrelor.domain.apiModels;

/** Whether a visit can be cancelled: the ordinal of a {@link com.galrelor.domain.VisitCancelStatus}. */
public class VisitCancelModel {
    public int isCancellable;
}
