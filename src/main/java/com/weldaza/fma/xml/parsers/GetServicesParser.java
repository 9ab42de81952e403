/*
 * Reads a GetServicesResult element into a GetServicesResponse, then drops services whose names
 * match the configured name filters. getTagName and createParser are the hooks
 * FunctionDataServicesParser overrides to read a Results element of rows. The generic parseField
 * casts to the response built by createResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.Service;

import com.weldaza.fma.d.a.b.rules.ServiceNameFilter;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetServicesParser extends ResponseParser {
    private static GetServicesParser instance = new GetServicesParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetServicesResponse) result, parser);
    }

    protected GetServicesResponse newResponse() {
        return new GetServicesResponse();
    }

    protected ListParser<Service> createParser() {
        return ServiceParser.createParser();
    }

    protected String getTagName() {
        return "Services";
    }

    protected boolean parseField(String name, GetServicesResponse result, XmlPullParser parser)
            throws Exception {
        if (name.equals(getTagName())) {
            List<Service> services = createParser().readList(parser);
            // Apply any service name filters
            if (ServiceNameFilter.hasFilters()) {
                // Checking hasFilters first skips the walk when no filter is set; in that case
                // matchesFilter would return false for every service anyway.
                Iterator<Service> iterator = services.iterator();
                while (iterator.hasNext()) {
                    Service service = iterator.next();
                    // Matching services are removed, not kept. With the filter gift, a service
                    // named Gift Card is dropped because its lowercased name contains gift.
                    if (ServiceNameFilter.matchesFilter(service)) {
                        iterator.remove();
                    }
                }
            }

            result.setServices(services);
            return true;
        }

        return false;
    }

    public static GetServicesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetServicesResult";
    }

}
