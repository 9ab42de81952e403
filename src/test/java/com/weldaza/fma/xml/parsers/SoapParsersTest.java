/*
 * Wraps result XML in SOAP envelopes, reads each with ResponseReader.readElement using the
 * parser's root element name, and checks the model objects that come back. The cases cover a
 * failed class booking with nested staff, location, description, visits and clients; a client with
 * card and home location that must survive a Parcel round trip; client mode tabs that are filtered
 * and reordered; and error answers, including a SOAP fault with no response element.
 */
package com.weldaza.fma.xml.parsers;

import android.os.Parcel;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoapParsersTest {

    /**
     * Builds the body element by appending Response to the action, so GetClients yields a
     * GetClientsResponse element in the service namespace around the given result.
     */
    private static String envelope(String action, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "Response xmlns=\"http://clients.galrelor.com/api/0_5\">" + result
                + "</" + action + "Response></soap:Body></soap:Envelope>";
    }

    private static <T> T read(String xml, ResponseParser parser) throws Exception {
        // The cast is unchecked: T comes from the variable the result is assigned to, and a parser
        // returning another type fails with ClassCastException at that assignment.
        return (T) ResponseReader.readElement(new StringReader(xml), parser.getRootElementName(), parser);
    }

    @Test
    public void classListWithStaffLocationVisitsAndAFailedBooking() throws Exception {
        // The class carries an unknown element with a child, and a visit whose end time is not a
        // date, to show that neither stops the rest from parsing.
        AddClientsToClassesResponse response = read(envelope("AddClientsToClasses",
                "<AddClientsToClassesResult><Status>FailedAction</Status><ErrorCode>602</ErrorCode>"
                + "<XMLDetail>Full</XMLDetail><ResultCount>1</ResultCount><CurrentPageIndex>0</CurrentPageIndex>"
                + "<TotalPageCount>1</TotalPageCount><Classes><Class>"
                + "<ID>41</ID><MaxCapacity>20</MaxCapacity><IsCanceled>false</IsCanceled><Active>true</Active>"
                + "<StartDateTime>2024-03-05T18:30:00</StartDateTime><EndDateTime>2024-03-05T19:30:00</EndDateTime>"
                + "<Unknown><Nested>x</Nested></Unknown>"
                + "<Staff><ID>100000123</ID><Name>Jo Smith</Name><isMale>false</isMale></Staff>"
                + "<Location><ID>1</ID><SiteID>-99</SiteID><Name>Studio 1</Name><Latitude>-27.47</Latitude></Location>"
                + "<ClassDescription><ID>7</ID><Name>Ballet Basics</Name>"
                + "<Program><ID>22</ID><Name>Adults</Name><ScheduleType>DropIn</ScheduleType></Program></ClassDescription>"
                + "<Visits><Visit><ID>555</ID><ClassID>41</ClassID><SignedIn>true</SignedIn><LateCancelled>false</LateCancelled>"
                + "<StartDateTime>2024-03-05T18:30:00</StartDateTime><EndDateTime>not a date</EndDateTime></Visit></Visits>"
                + "<Clients><Client><ID>c-9</ID><Action>Failed</Action><Messages>"
                + "<string>Client needs a service to book this class</string></Messages></Client></Clients>"
                + "</Class></Classes></AddClientsToClassesResult>"), AddClientsToClassesParser.getInstance());

        // A FailedAction status is not a success, even though classes are still returned.
        assertFalse(response.isSuccess());
        assertEquals(1, response.getResultCount());
        assertEquals("Full", response.getXmlDetail());
        ClassData clazz = response.getClasses().get(0);
        assertEquals(Integer.valueOf(41), clazz.getId());
        // Read through a Calendar in the default zone, the XML's 18:30 must come back as hour 18
        // and minute 30.
        Calendar start = Calendar.getInstance();
        start.setTime(clazz.getStartDateTime());
        assertEquals(18, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        // Staff ids come back as Long while class and location ids are Integer, and a negative
        // site id is kept as it is.
        assertEquals(Long.valueOf(100000123L), clazz.getStaff().getId());
        assertEquals("Jo Smith", clazz.getStaff().getName());
        assertEquals("Studio 1", clazz.getLocation().getName());
        assertEquals(Integer.valueOf(-99), clazz.getLocation().getSiteId());
        assertEquals(-27.47, clazz.getLocation().getLatitude(), 0.0001);
        assertEquals("Ballet Basics", clazz.getClassDescription().getName());
        assertEquals(Integer.valueOf(22), clazz.getClassDescription().getProgram().getId());
        Visit visit = clazz.getVisits().get(0);
        assertEquals(555L, visit.getId());
        assertTrue(visit.getSignedIn());
        // The unparseable end time becomes null while the visit's other fields are still set, and
        // the unknown element before Staff did not stop Staff, Location and the rest from being
        // read.
        assertNull(visit.getEndDateTime());

        // A client Action of Failed marks the client as failed; with the message about needing a
        // service, the class and the response report a payment error, mapped to the
        // no-payment-options string.
        assertTrue(clazz.getClients().get(0).isActionFailed());
        assertTrue(clazz.hasNeedsPaymentError());
        assertEquals(1, response.getClassesWithNeedsPaymentError().size());
        assertEquals(R.string.class_error_no_payment_options, response.getHumanizedMessageResource());
    }

    @Test
    public void clientWithCreditCardAndHomeLocation() throws Exception {
        GetClientsResponse response = read(envelope("GetClients",
                "<GetClientsResult><Status>Success</Status><ErrorCode>200</ErrorCode><Clients><Client>"
                + "<ID>100015</ID><FirstName>Ann</FirstName><LastName>Lee</LastName><Email>ann@example.com</Email>"
                + "<BirthDate>1990-04-02T00:00:00</BirthDate><LiabilityRelease>true</LiabilityRelease>"
                + "<ClientCreditCard><CardType>Visa</CardType><LastFour>1111</LastFour><CardHolder>Ann Lee</CardHolder>"
                + "<ExpMonth>12</ExpMonth><ExpYear>2030</ExpYear><PostalCode>4000</PostalCode></ClientCreditCard>"
                + "<HomeLocation><ID>2</ID><Name>Brisbane</Name></HomeLocation>"
                + "</Client></Clients></GetClientsResult>"), GetClientsParser.getInstance());

        // Status Success with ErrorCode 200 counts as a success.
        assertTrue(response.isSuccess());
        Client client = response.getClient();
        assertEquals("100015", client.getId());
        assertEquals("ann@example.com", client.getEmail());
        assertTrue(client.getLiabilityRelease());
        assertFalse(client.isActionFailed());
        assertEquals(Integer.valueOf(2), client.getHomeLocation().getId());
        assertEquals("1111", client.getClientCreditCard().getLastFour());
        assertEquals("2030", client.getClientCreditCard().getExpYear());
        // A card with type, last four, holder, month, year and postal code counts as having valid
        // fields.
        assertTrue(client.getClientCreditCard().hasValidFields());

        // the client travels in bundles: nothing is lost through a parcel
        Parcel parcel = Parcel.obtain();
        // Parcel reads start at the current position, so the position is rewound to 0 after
        // writing; without that, the read would begin past the written data.
        parcel.writeParcelable(client, 0);
        parcel.setDataPosition(0);
        // Client's class loader is passed so the Parcelable creator can be found; the parcel is
        // recycled once the copy exists.
        Client copy = parcel.readParcelable(Client.class.getClassLoader());
        parcel.recycle();
        assertEquals("Lee", copy.getLastName());
        // The copy must keep the birth date and the nested card and home location, not just the
        // flat fields.
        assertEquals(client.getBirthDate(), copy.getBirthDate());
        assertEquals("Visa", copy.getClientCreditCard().getCardType());
        assertEquals("Brisbane", copy.getHomeLocation().getName());
    }

    @Test
    public void clientModeTabsDropTypedRowsWithoutPrograms() throws Exception {
        GetClientModeTabResponse response = read(envelope("FunctionDataXml",
                "<FunctionDataXmlResult><Status>Success</Status><Results>"
                + "<Row><TabID>3</TabID><Name>Appointments</Name><SortOrder>2</SortOrder><IsAppointment>true</IsAppointment>"
                + "<TypeGroupIDs>4,5</TypeGroupIDs></Row>"
                + "<Row><TabID>1</TabID><Name>Classes</Name><SortOrder>1</SortOrder><IsReservation>true</IsReservation></Row>"
                + "<Row><TabID>9</TabID><Name>Website</Name><SortOrder>0</SortOrder><TabData>http://127.0.0.1/</TabData></Row>"
                + "</Results></FunctionDataXmlResult>"), GetClientModeTabParser.getInstance());

        // Of three rows only two tabs remain, because the reservation row without TypeGroupIDs is
        // dropped. The website row, with SortOrder 0 and TabData, comes first as a link tab though
        // it is last in the XML, and Appointments, with SortOrder 2, comes second with its type
        // group ids as program ids.
        List<MBOTab> tabs = response.getMboTabs();
        assertEquals(2, tabs.size());
        assertEquals(MBOTab.MBOTabType.link, tabs.get(0).getTabType());
        assertEquals("Appointments", tabs.get(1).getName());
        assertEquals("4,5", tabs.get(1).getProgramIDs());
    }

    @Test
    public void errorAnswers() throws Exception {
        // An error status keeps its code as text, 9999, and its message, and leaves no client.
        GetClientsResponse error = read(envelope("GetClients",
                "<GetClientsResult><Status>InvalidParameters</Status><ErrorCode>9999</ErrorCode>"
                + "<Message>Site ID is invalid</Message></GetClientsResult>"), GetClientsParser.getInstance());
        assertFalse(error.isSuccess());
        assertEquals("9999", error.getErrorCode());
        assertEquals("Site ID is invalid", error.getMessage());
        assertNull(error.getClient());

        // A SOAP fault has no GetClientsResponse element under the body, and the read returns null
        // instead of throwing.
        GetClientsResponse missing = read("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultstring>Server was unable to process request</faultstring></soap:Fault>"
                + "</soap:Body></soap:Envelope>", GetClientsParser.getInstance());
        assertNull(missing);
    }
}
