/*
 * Holds one client's score and review of a visit, with the visit's and staff member's names and
 * the reviewer's short name and photo. There are only getters and the default constructor, so each
 * field keeps its Java default (0 or null) unless set by reflection.
 */
package com.galrelor.domain;

import java.util.Date;

/** A client's rating and review of a visit. */
public class Rating {
    private long id;
    private long visitId;
    /**
     * The score as given; no range is enforced here.
     */
    private int rating;
    private String reviewText;
    private String visitName;
    private String staffName;
    private String userFirstNameLastInitial;
    private String userImageUrl;
    private Date createdDate;

    public long getId() {
        return id;
    }

    public long getVisitId() {
        return visitId;
    }

    public int getRating() {
        return rating;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getVisitName() {
        return visitName;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getUserFirstNameLastInitial() {
        return userFirstNameLastInitial;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
