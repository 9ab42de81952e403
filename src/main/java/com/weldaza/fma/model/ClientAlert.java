/*
 * Stores a client alert's id and name, and derives its type from the name.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class ClientAlert implements Serializable {


	private static final long serialVersionUID = -6266345502721943157L;
	private int id;
	private String name;
	private ClientAlertType type;

	public static enum ClientAlertType{
		MISSING_BILLING_INFO, UNKNOWN;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		// Only the exact, case-sensitive name "Missing Billing Info" maps to MISSING_BILLING_INFO;
		// null or any other name gives UNKNOWN and overwrites any type set earlier.
		if("Missing Billing Info".equals(name)){
			type = ClientAlertType.MISSING_BILLING_INFO;
		}else{
			type = ClientAlertType.UNKNOWN;
		}
	}
	public ClientAlertType getType() {
		return type;
	}
	public void setType(ClientAlertType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ClientAlert[ id=" + id + ", name=" + name + " ]";
	}

}
