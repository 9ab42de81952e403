package com.galrelor.domain.apiModels;

/** Body that books the client into a class or onto its waitlist. */
public class AddClientToClassModel {
    private final long classId;

    public AddClientToClassModel(long classId) {
        this.classId = classId;
    }
}
