/*
 * Wraps the result of adding clients to enrollments, holding one schedule entry per enrollment,
 * and turns failures into a dated summary or a single string resource. getClassesWithFailedAction
 * selects the failed entries; getMergedErrorMessages walks all of them, while
 * getHumanizedMessageResource looks only at the first. Text that matches no known pattern falls
 * back to the base class's resource.
 */
package com.weldaza.fma.model;

import com.weldaza.classesatqueenslandballet.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToEnrollmentsResponse extends BaseMindBodyResponse {

	private List<ClassSchedule> enrollments;
	
	public List<ClassSchedule> getEnrollments() {
		return enrollments;
	}

	public void setEnrollments(List<ClassSchedule> enrollments) {
		this.enrollments = enrollments;
	}

    /**
     * Returns a new list, never null. Unlike the class-booking response, the overall isSuccess()
     * status is not consulted here.
     */
    public List<ClassSchedule> getClassesWithFailedAction() {
		List<ClassSchedule> failedClasses = new ArrayList<ClassSchedule>();
		if (enrollments != null) {
			for (ClassSchedule clazz : enrollments) {
				if (clazz.hasFailedAction()) {
					failedClasses.add(clazz);
				}
			}
		}
		return failedClasses;
	}

	public String getMergedErrorMessages() {
		StringBuilder errors = new StringBuilder();
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		List<ClassSchedule> failedClasses = getClassesWithFailedAction();
		for (ClassSchedule failedClass : failedClasses) {
			
			if (failedClass.getStartDate() != null) {
				errors.append(df.format(failedClass.getStartDate()));
				errors.append(": ");
			}

			if (failedClass.getMessages() != null && failedClass.getMessages().size() > 0) {
				for (String message : failedClass.getMessages()) {
					errors.append(message);
					errors.append("\n");
				}
			}
			
			// As in the class version, only the first client's messages are appended.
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
		List<ClassSchedule> failedClasses = getClassesWithFailedAction();
		if (failedClasses != null && failedClasses.size() > 0) {
			ClassSchedule failedClass = failedClasses.get(0);
			String message = null;
			// Only the first client's first message is examined. The entry's own messages are not
			// used here, so a failure carrying only entry-level text falls through to the base
			// resource.
			if (failedClass.getClients() != null && !failedClass.getClients().isEmpty()
					&& failedClass.getClients().get(0).getMessages() != null
					&& !failedClass.getClients().get(0).getMessages().isEmpty()) {
				message = failedClass.getClients().get(0).getMessages().get(0);
			}
			if (message != null) {
				Matcher alreadyBookedMatcher = Pattern.compile("Client is already booked at this time\n.*", Pattern.DOTALL).matcher(message);
				if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)",message)) {
					return R.string.class_error_no_payment_options;
				} else if (Pattern.matches("ClassID: (.*) - Client is outside scheduling window.",message)
						|| Pattern.matches("Client is outside scheduling window.\n.*Client is outside scheduling window.\n.*",message)) {
					return R.string.class_error_outside_schedule_window;
				} else if (Pattern.compile("Client does not meet the prereqs for this class").matcher(message).find()) {
					return R.string.class_error_client_dont_meet_prereqs;
				} else if (Pattern.matches("(.*) in waitlist - Client is already in waitlist.",message)) {
					return R.string.class_error_client_already_in_waitlist;
				} else if (Pattern.matches("(.*)capacity has been reached.\n.* capacity has been reached.\n(.*)",message)) {
					return R.string.class_event_full;
				} else if (alreadyBookedMatcher.matches()) {
					return R.string.class_error_client_already_booked;
				}
			}
		}
		return super.getHumanizedMessageResource();
	}
	
	@Override
    public String toString() {
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments
                + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
	
}
