/*
 * Response parser for GetEnrollmentsResult that reads the Enrollments list as ClassSchedule
 * objects. It drops those that ScheduleRules.isExcluded matches and stores the remainder on a
 * GetEnrollmentsResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.d.a.b.rules.ScheduleRules;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetEnrollmentsParser extends ResponseParser {
	private static GetEnrollmentsParser instance = new GetEnrollmentsParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetEnrollmentsResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetEnrollmentsParser getInstance() {
		return instance;
	}

	protected GetEnrollmentsResponse newResponse() {
		return new GetEnrollmentsResponse();
	}

	protected boolean readField(String name, GetEnrollmentsResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Enrollments")) {
			// Enrollments share ClassScheduleParser with GetClassScheduleParser, but here every
			// surviving schedule is kept instead of only the first.
			final List<ClassSchedule> results = ClassScheduleParser.newListParser().readList(parser);
            Iterator<ClassSchedule> iterator = results.iterator();
            while(iterator.hasNext()){
                ClassSchedule classSchedule = iterator.next();
                // Removal through the iterator keeps the walk valid while the list shrinks; with
                // five schedules of which two are excluded, three are stored.
                if(ScheduleRules.isExcluded(classSchedule)){
                    iterator.remove();
                }
            }
			response.setEnrollments(results);
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetEnrollmentsResult";
	}

}
