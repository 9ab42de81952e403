package com.galrelor.domain.apiModels;

/** A review the client posts for a visit. */
public class VisitReview {
}
