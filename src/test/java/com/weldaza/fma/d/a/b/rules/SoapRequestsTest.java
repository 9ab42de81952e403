/*
 * Checks the SOAP request bodies that SoapRequests builds as plain strings, by searching each body
 * for XML fragments it must or must not contain. contact() supplies a ContactInfo2 carrying only a
 * site id and a location id. param() rebuilds the three-tag parameter block that the function-data
 * bodies write once per parameter, including its exact newline and tab layout.
 */
package com.weldaza.fma.d.a.b.rules;

import com.weldaza.fma.session.ContactInfo2;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SoapRequestsTest {

    /**
     * Only getSiteid and getLocationid are overridden, so each test controls exactly these two ids
     * and nothing else of the contact.
     */
    private static ContactInfo2 contact(final String siteId, final String locationId) {
        return new ContactInfo2() {
            @Override
            public String getLocationid() {
                return locationId;
            }

            @Override
            public String getSiteid() {
                return siteId;
            }
        };
    }

    /**
     * The whitespace must match the generator character for character, because contains() compares
     * raw text: a newline and one tab come before both the value tag and the type tag.
     */
    private static String param(String name, String value, String type) {
        return "<ParamName>" + name + "</ParamName>\n\t<ParamValue>" + value + "</ParamValue>\n\t<ParamDataType>" + type + "</ParamDataType>";
    }

    @Test
    public void bodyCarriesTheSiteAndTheLocationOnlyWhenKnownAndAsked() {
        // Epoch zero serves as both the start and the end date, since these checks look only at
        // the site, location, program and detail tags.
        Date day = new Date(0);
        // With the third argument true and location "7", the body gains a LocationIDs list, and
        // the program string "1, 2" becomes one int element per item, with the space after the
        // comma gone.
        String withLocation = SoapRequests.getClasses(contact("123", "7"),
                new SoapRequests.ClassesFilter(null, null, true, day, day, "1, 2", true));
        assertTrue(withLocation.contains("<SiteIDs>\n\t\t\t\t\t\t<int>123</int>"));
        assertTrue(withLocation.contains("<LocationIDs>\n<int>7</int>\n</LocationIDs>"));
        assertTrue(withLocation.contains("<ProgramIDs><int>1</int>\n<int>2</int>\n</ProgramIDs>"));
        assertTrue(withLocation.contains("<XMLDetail>Full</XMLDetail>"));
        assertFalse(withLocation.contains("{"));

        // The contact is the same, but the third argument is false, so no LocationIDs element
        // appears even though a location id is known.
        assertFalse(SoapRequests.getClasses(contact("123", "7"),
                new SoapRequests.ClassesFilter(null, null, false, day, day, null, true)).contains("<LocationIDs>"));
        // An empty location id also leaves out the list; this four-argument filter gives Basic
        // detail and writes its 5 as an int element.
        String noLocation = SoapRequests.getClasses(contact("123", ""),
                new SoapRequests.ClassesFilter(5, day, day, false));
        assertFalse(noLocation.contains("<LocationIDs>"));
        assertTrue(noLocation.contains("<XMLDetail>Basic</XMLDetail>"));
        assertTrue(noLocation.contains("<int>5</int>"));

        // getLocations needs only the site id, so 42 shows up inside an int element.
        assertTrue(SoapRequests.getLocations(contact("42", "7")).contains("<int>42</int>"));
    }

    @Test
    public void functionDataBodiesNameTheFunctionAndItsParams() {
        ContactInfo2 contact = contact("123", "7");
        // A string parameter keeps its value as given, rss-9, and is typed string.
        String waitlist = SoapRequests.getClientIdWaitList(contact, "rss-9");
        assertTrue(waitlist.contains("<FunctionName>FitnessMobile_GetClientIDWaitList</FunctionName>"));
        assertTrue(waitlist.contains(param("@ClientRSSID", "rss-9", "string")));

        // The list "3,4" becomes one int parameter per item, named by position as @typegroup0 and
        // @typegroup1.
        String sessionTypes = SoapRequests.getSessionTypesFilteredId(contact, new SoapRequests.SessionTypeFilter("3,4"));
        assertTrue(sessionTypes.contains(param("@typegroup0", "3", "int")));
        assertTrue(sessionTypes.contains(param("@typegroup1", "4", "int")));

        // Location 7 becomes an @LocationID int parameter; with an empty location id,
        // FunctionParams holds only a newline and no parameter at all.
        assertTrue(SoapRequests.getSqlSettings(contact).contains(param("@LocationID", "7", "int")));
        String noLocation = SoapRequests.getSqlSettings(contact("123", ""));
        assertTrue(noLocation.contains("<FunctionParams>\n</FunctionParams>"));
        assertFalse(noLocation.contains("<ParamName>"));

        // GetClientModeTab sends no parameters, even though this contact carries a location.
        String tabs = SoapRequests.getClientModeTab(contact);
        assertTrue(tabs.contains("<FunctionName>FitnessMobile_GetClientModeTab</FunctionName>"));
        assertFalse(tabs.contains("<ParamName>"));
    }
}
