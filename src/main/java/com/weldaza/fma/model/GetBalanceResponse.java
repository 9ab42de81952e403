/*
 * Holds a balance lookup reply: a status string, links, one PKVEntity and a list of PKVErrorCode
 * errors. isSuccess and isFailure read the status without regard to case.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.List;

public class GetBalanceResponse implements Serializable {

	private static final long serialVersionUID = 1344679150468735590L;
	
	private static final String SUCCESS = "success";
	private static final String FAILURE = "failure";

	private String status;
	private List<String> links;
	private PKVEntity entity;
	private List<PKVErrorCode> errors;
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	public List<String> getLinks() {
		return links;
	}
	public void setLinks(List<String> links) {
		this.links = links;
	}
	public PKVEntity getEntity() {
		return entity;
	}
	public void setEntity(PKVEntity entity) {
		this.entity = entity;
	}
	
	/**
	 * Lowercases the status before comparing, so "SUCCESS" and "Success" both count; a null status
	 * is mapped to "" and yields false.
	 */
	public boolean isSuccess(){
		return SUCCESS.equals(status != null ? status.toLowerCase() : "");
	}
	
	/**
	 * A status that is neither "success" nor "failure", or is null, makes both this method and
	 * isSuccess return false.
	 */
	public boolean isFailure(){
		return FAILURE.equals(status != null ? status.toLowerCase() : "");
	}

	public List<PKVErrorCode> getErrors() {
		return errors;
	}

	public void setErrors(List<PKVErrorCode> errors) {
		this.errors = errors;
	}

	@Override
	public String toString() {
		return "GetBalanceResponse[status=" + status + ", links=" + links + ", entity=" + entity + ", errors=" + errors
				+ "]";
	}

}
