package com.galrelor.domain;

/** How the signed-in user stands to a review. */
public class UserRelationToReview {
}
