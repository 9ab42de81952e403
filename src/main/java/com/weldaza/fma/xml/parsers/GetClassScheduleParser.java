/*
 * Response parser for the GetClassSchedulesResult element. It reads the ClassSchedules list but
 * keeps just one ClassSchedule on the GetClassScheduleResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClassScheduleParser extends ResponseParser {
	private static GetClassScheduleParser instance = new GetClassScheduleParser();

    @Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
    	return readField(name, (GetClassScheduleResponse) response, parser);
	}
	
    @Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClassScheduleParser getInstance() {
		return instance;
	}

	protected GetClassScheduleResponse newResponse() {
		return new GetClassScheduleResponse();
	}

	protected boolean readField(String name, GetClassScheduleResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("ClassSchedules")) {
			final List<ClassSchedule> list = ClassScheduleParser.newListParser().readList(parser);
			// Only the first parsed schedule is stored. A null or empty list yields null, and with
			// three schedules the second and third are dropped.
			response.setClassSchedule((list == null || list.size() <= 0) ? null : list.get(0));
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		// The returned name is the plural GetClassSchedulesResult, unlike the singular class name.
		return "GetClassSchedulesResult";
	}

}
