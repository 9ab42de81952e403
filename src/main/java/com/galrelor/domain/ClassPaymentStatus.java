package com.galrelor.domain;

/** A class's booking status as the client's pricing options make it. */
public class ClassPaymentStatus extends ClassStatus {
}
