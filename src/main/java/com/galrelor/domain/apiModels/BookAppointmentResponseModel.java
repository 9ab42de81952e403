/*
 * Declares an empty model class with no fields or methods.
 */
package com.galrelor.domain.apiModels;

public class BookAppointmentResponseModel
{
}
