/*
 * Reads a FunctionDataXmlResult element into a GetStudioBillingInfoRequiredResponse, turning the
 * Row elements under Results into client alerts with an ID and a name. createResponse supplies the
 * response, and the generic parseField casts it to this type before the typed overload fills it.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetStudioBillingInfoRequiredParser extends ResponseParser {
    private static GetStudioBillingInfoRequiredParser instance =
            new GetStudioBillingInfoRequiredParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetStudioBillingInfoRequiredResponse) result, parser);
    }

    protected GetStudioBillingInfoRequiredResponse newResponse() {
        return new GetStudioBillingInfoRequiredResponse();
    }

    protected boolean parseField(String name, GetStudioBillingInfoRequiredResponse result,
            XmlPullParser parser) throws Exception {
        if (name.equals("Results")) {
            // Each child of Results goes to ClientAlertRowParser, which requires a Row element and
            // throws otherwise; other names return false.
            List<ClientAlert> alerts = ClientAlertRowParser.getReader().readList(parser);
            result.setClientAlerts(alerts);
            return true;
        }

        return false;
    }

    public static GetStudioBillingInfoRequiredParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "FunctionDataXmlResult";
    }

}
