package com.galrelor.domain.apiModels;

/** A review the client posts for a visit. */
public class VisitReview {
    private long visitId;
    private int rating;
    private String reviewText;

    public VisitReview(long visitId, int rating, String reviewText) {
        this.visitId = visitId;
        this.rating = rating;
        this.reviewText = reviewText;
    }
}
