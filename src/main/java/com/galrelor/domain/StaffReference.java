package com.galrelor.domain;

/** Reference to a staff member, by the appointment types they give. */
public class StaffReference {
}
