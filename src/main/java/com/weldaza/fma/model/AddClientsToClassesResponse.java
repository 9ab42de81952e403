/*
 * Wraps the result of adding clients to classes and turns per-class failures into display text.
 * getClassesWithFailedAction feeds both getMergedErrorMessages, which builds a dated multi-line
 * summary, and getHumanizedMessageResource, which picks one message and maps it through
 * convertMessageToStringResource. The converter is public and static, so it can map any message
 * text without a response instance.
 */
package com.weldaza.fma.model;

import android.support.annotation.StringRes;

import com.weldaza.classesatqueenslandballet.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToClassesResponse extends BaseMindBodyResponse {

	private List<ClassData> classes;
	
	public List<ClassData> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassData> classes) {
		this.classes = classes;
	}

    /**
     * Returns a new list, never null. A class is kept only when its own action failed and the
     * response overall is not a success, so a successful response yields an empty list even if
     * some class reports a failure.
     */
    public List<ClassData> getClassesWithFailedAction() {
		List<ClassData> failedClasses = new ArrayList<ClassData>();
		if (classes != null) {
			for (ClassData clazz : classes) {
				if (clazz.hasFailedAction() && !isSuccess()) {
					failedClasses.add(clazz);
				}
			}
		}
		return failedClasses;
	}

	/**
	 * Unlike getClassesWithFailedAction, this ignores isSuccess(), so payment errors are collected
	 * whatever the overall status.
	 */
	public List<ClassData> getClassesWithNeedsPaymentError() {
		List<ClassData> failedClasses = new ArrayList<ClassData>();
		if (classes != null) {
			for (ClassData clazz : classes) {
				if (clazz.hasNeedsPaymentError()) {
					failedClasses.add(clazz);
				}
			}
		}
		return failedClasses;
	}

	public String getMergedErrorMessages() {
		StringBuilder errors = new StringBuilder();
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		List<ClassData> failedClasses = getClassesWithFailedAction();
		for (ClassData failedClass : failedClasses) {
			
			// A class without a start date contributes its messages with no "date: " prefix.
			if (failedClass.getStartDateTime() != null) {
				errors.append(df.format(failedClass.getStartDateTime()));
				errors.append(": ");
			}

			if (failedClass.getMessages() != null && failedClass.getMessages().size() > 0) {
				for (String message : failedClass.getMessages()) {
					errors.append(message);
					errors.append("\n");
				}
			}
			
			// Only the first client's messages are read; other clients in the class are left out
			// of the summary.
			if (failedClass.getClients() != null && failedClass.getClients().size() > 0
					&& failedClass.getClients().get(0).getMessages() != null) {
				for (String message : failedClass.getClients().get(0).getMessages()) {
					errors.append(message);
					errors.append("\n");
				}	
			}
		}
		// Remove double newlines
		return errors.toString().replace("\n\n","\n");
	}
	
	@Override
	public int getHumanizedMessageResource() {
		ClassData failedClass = null;
		String message = null;
		List<ClassData> failedClasses = getClassesWithFailedAction();
		if (failedClasses.size() > 0) {
			failedClass = failedClasses.get(0);
		}
		// The first client's first message takes priority over the class's own first message. When
		// neither exists, or nothing failed, null is passed on and resolves to empty_message
		// rather than to the base class's resource.
		if (failedClass != null && failedClass.getClients() != null && !failedClass.getClients().isEmpty()
				&& failedClass.getClients().get(0).getMessages() != null
				&& !failedClass.getClients().get(0).getMessages().isEmpty()) {
			message = failedClass.getClients().get(0).getMessages().get(0);
		} else if (failedClass != null && failedClass.getMessages() != null && failedClass.getMessages().size() > 0) {
			message = failedClass.getMessages().get(0);
		}
		return convertMessageToStringResource(message);
	}

	/**
	 * Checks run in order and the first hit wins; for example, a message holding both a payment
	 * phrase and the scheduling-window phrase maps to no_payment_options. Pattern.matches and
	 * matches() need the whole text to fit. Patterns without DOTALL cannot span a newline, while
	 * the DOTALL ones can. A null or unmatched message returns empty_message.
	 */
	@StringRes
	public static int convertMessageToStringResource(String message) {

		if (message != null) {

			Matcher alreadyBookedMatcher = Pattern.compile("Client is already booked at this time\n.*", Pattern.DOTALL).matcher(message);
			Matcher needsPaymentMatcher = Pattern.compile("Client needs a service(.*)", Pattern.DOTALL).matcher(message);
			// The groups on both sides let this phrase appear anywhere in the text, including
			// across lines.
			Pattern outsideSchedWindowPattern = Pattern.compile("(.*)Client is outside scheduling window\\.(.*)",Pattern.DOTALL);

			if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)",message) || needsPaymentMatcher.matches()) {
				return R.string.class_error_no_payment_options;
			} else if (outsideSchedWindowPattern.matcher(message).matches()){
				return R.string.class_error_outside_schedule_window;
			} else if (Pattern.matches("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.", message)) {
				return R.string.class_error_client_dont_meet_prereqs;
			} else if (Pattern.matches("(.*) in waitlist - Client is already in waitlist.", message)) {
				return R.string.class_error_client_already_in_waitlist;
			} else if (Pattern.matches("Scheduling Hours conflict, could not book class", message)) {
				return R.string.class_error_outside_schedule_window;
			} else if (alreadyBookedMatcher.matches()) {
				return R.string.class_error_client_already_booked;
			}
		}
		return R.string.empty_message;
	}

	@Override
    public String toString() {
        return "AddClientToClassResponse [classes=" + classes
                + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
