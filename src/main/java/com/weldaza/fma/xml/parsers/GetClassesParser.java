/*
 * Response parser for GetClassesResult that reads the Classes list with ClassParser. When
 * filtering is on, it drops every class that ClassVisibilityRules.isHidden flags for the current
 * filterValue. The filter settings live on the single shared instance, so withFilter has to be
 * called before parsing. Its values stay in force for every later parse until the next withFilter
 * call.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.d.a.b.rules.ClassVisibilityRules;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClassesParser extends ResponseParser {
	private static GetClassesParser instance = new GetClassesParser();
	/**
	 * Read in readField; when false, the list is stored unfiltered and filterValue is ignored.
	 */
	private boolean filterEnabled;
	private boolean filterValue;

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetClassesResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

    /**
     * Applies the given filter settings to the shared GetClasses parser.
     * @param filterEnabled Indicates whether or not filtering is enabled
     * @param filterValue The value used to filter classes
     * @return The parser
     */
    public static GetClassesParser withFilter(boolean filterEnabled, boolean filterValue) {
    	instance.filterEnabled = filterEnabled;
    	instance.filterValue = filterValue;
        return instance;
    }

	protected GetClassesResponse newResponse() {
		return new GetClassesResponse();
	}

	protected boolean readField(String name, GetClassesResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Classes")) {
			final List<ClassData> classes = ClassParser.newListParser().readList(parser);
			// Removal goes through the iterator, so entries can be dropped while walking the list
			// without a ConcurrentModificationException.
			if (filterEnabled) {
            	Iterator<ClassData> iterator = classes.iterator();
            	while(iterator.hasNext()){
                    if(ClassVisibilityRules.isHidden((iterator.next()), filterValue)){
                            iterator.remove();
                    }
            	}
			}
            response.setClasses(classes);
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetClassesResult";
	}

}
