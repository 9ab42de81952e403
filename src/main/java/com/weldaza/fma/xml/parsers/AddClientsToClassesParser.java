/*
 * Reads an AddClientsToClassesResult element into an AddClientsToClassesResponse, handing its
 * Classes child to the class list parser. createResponse supplies the response object and the
 * typed parseField fills it. The generic overload casts its argument to
 * AddClientsToClassesResponse, so it relies on the result having come from createResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToClassesParser extends ResponseParser {
    /**
     * A single shared instance, returned by getInstance.
     */
    private static AddClientsToClassesParser instance = new AddClientsToClassesParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (AddClientsToClassesResponse) result, parser);
    }

    protected AddClientsToClassesResponse newResponse() {
        return new AddClientsToClassesResponse();
    }

    protected boolean parseField(String name, AddClientsToClassesResponse result,
            XmlPullParser parser) throws Exception {
        // Only the Classes child is handled here; any other name returns false and is not consumed
        // by this parser.
        if (name.equals("Classes")) {
            List<ClassData> classes = ClassParser.newListParser().readList(parser);
            result.setClasses(classes);
            return true;
        }

        return false;
    }

    public static AddClientsToClassesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "AddClientsToClassesResult";
    }
}
