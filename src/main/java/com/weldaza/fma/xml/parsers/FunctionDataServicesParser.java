/*
 * Reuses the GetServicesParser flow, including its name filtering, for a FunctionDataXmlResult
 * document. There the service rows sit under Results and are read by the row-style service parser.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Service;

public class FunctionDataServicesParser extends GetServicesParser {
    private static FunctionDataServicesParser instance = new FunctionDataServicesParser();

    @Override
    protected ListParser<Service> createParser() {
        return ServiceRowParser.createParser();
    }

    @Override
    protected String getTagName() {
        return "Results";
    }

    public static FunctionDataServicesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "FunctionDataXmlResult";
    }

}
