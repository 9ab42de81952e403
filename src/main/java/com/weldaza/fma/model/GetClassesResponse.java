/*
 * Carries the class list from a class query on top of BaseMindBodyResponse. It supplies a
 * comparator that orders classes by start time, and it maps known cancellation messages to string
 * resources. The message checked is taken from the first class, or from that class's first client,
 * when there are any, and falls back to the base response message otherwise.
 */
package com.weldaza.fma.model;

import com.weldaza.classesatqueenslandballet.R;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class GetClassesResponse extends BaseMindBodyResponse {
	private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }
    
    /**
     * Get a comparator which sorts the {@link ClassData} which contains the earliest {@link ClassData#getStartDateTime()} at the beginning of the list.
     * @return A comparator which sorts the {@link ClassData} which contains the earliest {@link ClassData#getStartDateTime()} at the beginning of the list.
     */
    public static Comparator<ClassData> getClassDataComparatorByDate() {
    	// Classes with no start time sort after all timed ones: [null, 9:00, 8:00] becomes [8:00,
    	// 9:00, null], and two null start times compare as equal.
    	return new Comparator<ClassData>() {
			@Override
			public int compare(ClassData lhs, ClassData rhs) {
				if (lhs.getStartDateTime() == null 
					&& rhs.getStartDateTime() == null) {
					return 0;
				}else if (lhs.getStartDateTime() == null
					&& rhs.getStartDateTime() != null) {
					return 1;
				}else if (lhs.getStartDateTime() != null
					&& rhs.getStartDateTime() == null) {
					return -1;
				}else {
					// Both start times are present here, so their natural ordering decides.
					return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
				}
				
			}
		};
    }
    
    @Override
    public int getHumanizedMessageResource() {
        String message = getMessage();
        
        // The class message replaces the response message only when at least one class exists;
        // with no classes, getMessage() is matched below.
        if (getClasses() != null && !getClasses().isEmpty()) {
            ClassData classData = getClasses().get(0);

            if (classData.getClients() != null && !classData.getClients().isEmpty()) {
                List<String> clientMessages = classData.getClients().get(0).getMessages();

                if (clientMessages != null && !clientMessages.isEmpty()) {
                    message = clientMessages.get(0);
                } else {
                    // A first client with no messages blanks the message, so neither pattern
                    // matches and the base resource is used.
                    message = "";
                }
            }else {
                List<String> classmessages = classData.getMessages();
                if (classmessages != null && !classmessages.isEmpty()) {
                    message = classmessages.get(0);
                }else {
                    message = "";
                }
            }
        }
        
        // Pattern.matches requires the entire message to match, and each unescaped "." matches any
        // character.
        if (Pattern.matches("User does not have permisions to cancel visits.", message)) {
            return R.string.class_cancel_not_allowed;
        }else if (Pattern.matches(".*Cancellation is outside allowed window.", message)) {
            return R.string.class_late_cancel_warning_msg;
        }else {
            return super.getHumanizedMessageResource();
        }
        
        
    }
    
    @Override
	public String toString() {
		return "GetClassesResponse [classes=" + classes + ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ "]";
	}
}
