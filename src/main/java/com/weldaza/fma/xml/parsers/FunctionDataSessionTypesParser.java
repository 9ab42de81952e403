/*
 * Reuses the GetSessionTypesParser flow for a FunctionDataXmlResult document. It reads session
 * types from the Results child with the row-style session type parser instead of from the
 * SessionTypes child.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.SessionType;

public class FunctionDataSessionTypesParser extends GetSessionTypesParser {
    private static FunctionDataSessionTypesParser instance = new FunctionDataSessionTypesParser();

    @Override
    protected ListParser<SessionType> getSessionTypeReader() {
        return SessionTypeRowParser.createParser();
    }

    @Override
    protected String getTagName() {
        return "Results";
    }

    public static FunctionDataSessionTypesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "FunctionDataXmlResult";
    }

}
