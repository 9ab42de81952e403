/*
 * Copies profile fields from a User onto an existing Client, one field at a time. Only non-empty
 * User values overwrite the client, so a partial User updates just the fields it carries and
 * leaves the rest as they were.
 */
package com.weldaza.fma.model;

import android.text.TextUtils;

import app.logging.AppLog;

import com.galrelor.domain.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClientHelper {
	public static void updateClient(Client client, User user)
	{

		// TextUtils.isEmpty treats both null and "" as empty; a null user throws
		// NullPointerException here, before anything is copied.
		if (!TextUtils.isEmpty(user.getUsername()))
		{
			// The username is written into the client's email field.
			client.setEmail(user.getUsername());
		}
		if (!TextUtils.isEmpty(user.getFirstname()))
		{
			client.setFirstName(user.getFirstname());
		}
		if (!TextUtils.isEmpty(user.getLastname()))
		{
			client.setLastName(user.getLastname());
		}
		if (!TextUtils.isEmpty(user.getAddress()))
		{
			client.setAddressLine1(user.getAddress());
		}
		if (!TextUtils.isEmpty(user.getCity()))
		{
			client.setCity(user.getCity());
		}
		if (!TextUtils.isEmpty(user.getState()))
		{
			client.setState(user.getState());
		}
		if (!TextUtils.isEmpty(user.getZip()))
		{
			client.setPostalCode(user.getZip());
		}
		if (!TextUtils.isEmpty(user.getGender()))
		{
			client.setGender(user.getGender());
		}
		if (!TextUtils.isEmpty(user.getBirthday()))
		{
			// Built on each call with a fixed US locale, so a birthday such as "07/04/1990" parses
			// as July 4, 1990 whatever the device locale is.
			SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			try
			{
				Date birthDate = inputFormat.parse(user.getBirthday());
				client.setBirthDate(birthDate);
			}
			catch (ParseException e)
			{
				// An unparseable birthday is only logged: the client's birth date stays unchanged
				// and the remaining fields are still copied.
				AppLog.log("Failed to parse birthdate");
			}
		}
		if (!TextUtils.isEmpty(user.getCountry()))
		{
			client.setCountry(user.getCountry());
		}
		if (!TextUtils.isEmpty(user.getMobilePhone()))
		{
			client.setMobilePhone(user.getMobilePhone());
		}
	}
}
