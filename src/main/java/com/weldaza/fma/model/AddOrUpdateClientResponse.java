/*
 * Wraps the result of adding or updating a client. It merges the client's messages into one error
 * string and maps a "required" message to a profile error resource.
 */
package com.weldaza.fma.model;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.StringUtils;

import java.util.regex.Pattern;

public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

	private Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
	

	@Override
	public String toString() {
		return "AddOrUpdateClientResponse [client=" + client + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() 
			+ ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
	}

	/**
	 * Client messages take priority, each ending in a newline. Only when there are none is the
	 * response message used, with no trailing newline, and an empty string results when neither
	 * exists.
	 */
	public String getMergedErrors() {
		
		StringBuilder errors = new StringBuilder();
		if (client != null && client.getMessages() != null && client.getMessages().size() > 0) {
			for (String message : client.getMessages()) {
				errors.append(message);
				errors.append("\n");
			}
		} else if (!StringUtils.isEmpty(getMessage())) {
			errors.append(getMessage());
		}
		return errors.toString();
	}

	@Override
	public int getHumanizedMessageResource() {
		if (getClient() == null || getClient().getMessages() == null || getClient().getMessages().size() == 0) {
			return super.getHumanizedMessageResource();
		}
		String message = getClient().getMessages().get(0);
		// This is a whole-text match on the first client message only. For example, "Email is
		// required." maps to the profile error, but "is required." alone fails because a space
		// must precede it.
		if (Pattern.matches("(.*) is required.", message)) {
			return R.string.profile_updatemyinfo_error_humanized_error;
		}
		return super.getHumanizedMessageResource();
	}
}
