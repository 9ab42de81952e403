package com.galrelor.domain;

/** Profile of a staff member who gives appointments. */
public class AppointmentStaffProfile {
}
