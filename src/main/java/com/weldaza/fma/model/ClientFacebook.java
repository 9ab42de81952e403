/*
 * Serializable record of a client's Facebook-linked account data, kept in boxed and String fields
 * that may all be null. getMBOClient builds a new Client from a subset of these fields, so the
 * Client reflects whatever values were set beforehand.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class ClientFacebook implements Serializable {

	/**
	 * Fixed serialization id; changing it stops instances written under the old value from being
	 * deserialized.
	 */
	private static final long serialVersionUID = -7365060356121740267L;
	private String ClientID;
	private String ID;
	private String FirstName;
	private String LastName;
	private String EmailName;
	private String Email;
	private String UserName;
	/**
	 * Boxed, so the value can be null as well as true or false.
	 */
	private Boolean Inactive;

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientID) {
		this.ClientID = clientID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public String getEmailName() {
		return EmailName;
	}

	public void setEmailName(String emailName) {
		this.EmailName = emailName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public Boolean getInactive() {
		return Inactive;
	}

	public void setInactive(Boolean inactive) {
		Inactive = inactive;
	}

	/**
	 * Returns a fresh Client on each call; its email comes from EmailName rather than Email, and
	 * ClientID and Email are not copied onto it.
	 */
	public Client getMBOClient() {
		Client mboClient = new Client();
		mboClient.setId(ID);
		mboClient.setEmail(EmailName);
		mboClient.setFirstName(FirstName);
		mboClient.setLastName(LastName);
		mboClient.setUsername(UserName);
		mboClient.setInactive(Inactive);
		return mboClient;
	}

}
