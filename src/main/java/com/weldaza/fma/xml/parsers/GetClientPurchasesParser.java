/*
 * Reads a GetClientPurchasesResult element into a GetPurchasesResponse, storing the Purchases
 * child as the sale items list. createResponse makes the response, and the generic parseField
 * casts it to GetPurchasesResponse before delegating, so the two must stay in step.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetPurchasesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientPurchasesParser extends ResponseParser {
    private static GetClientPurchasesParser instance = new GetClientPurchasesParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetPurchasesResponse) result, parser);
    }

    protected GetPurchasesResponse newResponse() {
        return new GetPurchasesResponse();
    }

    protected boolean parseField(String name, GetPurchasesResponse result, XmlPullParser parser)
            throws Exception {
        // Any other child name returns false and is not consumed here; a fresh sale item list
        // parser is built on each call.
        if (name.equals("Purchases")) {
            result.setSaleItems(SaleItemParser.createParser().readList(parser));
            return true;
        }

        return false;
    }

    public static GetClientPurchasesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetClientPurchasesResult";
    }

}
