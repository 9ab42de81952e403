package com.weldaza.fma.api.request2;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.parser.ContactParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.xml.parsers.AddClientsToClassesParser;
import com.weldaza.fma.xml.parsers.AddClientsToEnrollmentsResultParser;
import com.weldaza.fma.xml.parsers.AddOrUpdateAppointmentsResultParser;
import com.weldaza.fma.xml.parsers.AddOrUpdateClientsResultParser;
import com.weldaza.fma.xml.parsers.GetActiveSessionTimesParser;
import com.weldaza.fma.xml.parsers.GetBookableItemsParser;
import com.weldaza.fma.xml.parsers.GetClassScheduleParser;
import com.weldaza.fma.xml.parsers.GetClassesParser;
import com.weldaza.fma.xml.parsers.GetClientModeTabParser;
import com.weldaza.fma.xml.parsers.GetClientPurchasesParser;
import com.weldaza.fma.xml.parsers.GetClientReferralTypesParser;
import com.weldaza.fma.xml.parsers.GetClientScheduleParser;
import com.weldaza.fma.xml.parsers.GetClientServicesParser;
import com.weldaza.fma.xml.parsers.GetClientsParser;
import com.weldaza.fma.xml.parsers.GetLocationMBOSettingsParser;
import com.weldaza.fma.xml.parsers.GetLocationsParser;
import com.weldaza.fma.xml.parsers.GetProgramsParser;
import com.weldaza.fma.xml.parsers.GetRequiredClientFieldsParser;
import com.weldaza.fma.xml.parsers.GetResourcesParser;
import com.weldaza.fma.xml.parsers.GetServicesParser;
import com.weldaza.fma.xml.parsers.GetStaffParser;
import com.weldaza.fma.xml.parsers.GetStudioBillingInfoRequiredParser;
import com.weldaza.fma.xml.parsers.GetVisitsParser;
import com.weldaza.fma.xml.parsers.GetWaitlistEntriesParser;
import com.weldaza.fma.xml.parsers.NamedResponseParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.xml.parsers.ResponseReader;
import com.weldaza.fma.xml.parsers.UpdateClientVisitsResultParser;
import com.weldaza.stubs.StandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The studio API calls of the app (the SoapRequests bodies, the parsers and the response models) against the
 * stand-in back ends, signed in as a client of stubs/studio.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StudioApiTest {
    private static final long DAY = 24 * 3600 * 1000L;

    private Contact contact;
    private String token;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        StandIns.reset();
        JSONObject gym = new JSONObject(StandIns.call("fma/api2/gym/qb-tdc", null, null));
        contact = ContactParser.getInstance().parse(gym.getJSONObject("contacts").getJSONObject("contact"));
        token = new JSONObject(StandIns.call("auth/issue/oauth2/token", null, "{\"grant_type\":\"password\",\"username\":\"olivia.hart@example.com\","
                + "\"password\":\"Pointe2024\"}")).getString("access_token");
    }

    @Test
    public void bookedClassComesBackInTheScheduleAndIsNotBookedTwice() throws Exception {
        ClassData open = null, full = null;
        for (ClassData c : classes(0, 14)) {
            open = open == null && c.getIsAvailable() && !c.getIsEnrolled() ? c : open;
            full = full == null && c.getIsWaitlistAvailable() ? c : full;
        }
        assertTrue(book(open, false).isSuccess());
        GetVisitsResponse schedule = soap("ClientService", SoapRequests.getClientSchedule(contact,
                new SoapRequests.DateRangeFilter(days(0), days(14))), GetClientScheduleParser.getInstance());
        boolean inSchedule = false;
        for (Visit visit : schedule.getVisits()) {
            inSchedule |= open.getId().equals(visit.getClassID());
        }
        assertTrue(inSchedule);
        assertEquals(R.string.class_error_client_already_booked, book(open, false).getHumanizedMessageResource());

        assertFalse(book(full, false).isSuccess());
        assertTrue(book(full, true).isSuccess());
        GetWaitlistEntriesResponse waitlist = soap("DataService", SoapRequests.getClientIdWaitList(contact, "100001"),
                GetWaitlistEntriesParser.getInstance());
        assertEquals(full.getId(), waitlist.getWaitlistEntries().get(0).getClassID());

        assertEquals(R.string.class_error_outside_schedule_window, book(classes(35, 42).get(0), false).getHumanizedMessageResource());
    }

    @Test
    public void bookedAppointmentTakesItsTimeFromTheStaffHours() throws Exception {
        SoapRequests.BookableItemsFilter week = new SoapRequests.BookableItemsFilter(31, null, days(1), days(7));
        List<ScheduleItem> items = this.<GetBookableItemsResponse>soap("AppointmentService",
                SoapRequests.getBookableItems(contact, week), GetBookableItemsParser.getInstance()).getScheduleItems();
        ScheduleItem item = items.get(0);
        Date start = item.getStartDateTime();
        AddOrUpdateAppointmentsResponse booked = soap("AppointmentService", SoapRequests.addOrUpdateAppointments(contact,
                new SoapRequests.AppointmentRequest(1, item.getStaff().getId(), null, 31, start, "", false)),
                AddOrUpdateAppointmentsResultParser.getInstance());
        assertTrue(booked.isSuccess());
        List<ScheduleItem> after = this.<GetBookableItemsResponse>soap("AppointmentService",
                SoapRequests.getBookableItems(contact, week), GetBookableItemsParser.getInstance()).getScheduleItems();
        assertFalse(after.get(0).getStartDateTime().equals(start) && after.get(0).getStaff().getId().equals(item.getStaff().getId()));

        AddOrUpdateAppointmentsResponse unpaid = soap("AppointmentService", SoapRequests.addOrUpdateAppointments(contact,
                new SoapRequests.AppointmentRequest(1, after.get(0).getStaff().getId(), null, 31, after.get(0).getStartDateTime(), "", false)),
                AddOrUpdateAppointmentsResultParser.getInstance());
        assertEquals(R.string.appointment_no_payment, unpaid.getHumanizedMessageResource());
    }

    @Test
    public void appParsersReadEveryAnswer() throws Exception {
        assertEquals(2, this.<com.weldaza.fma.model.GetLocationsResponse>soap("SiteService", SoapRequests.getLocations(contact),
                GetLocationsParser.getInstance()).getLocations().size());
        assertEquals("en_AU", this.<com.weldaza.fma.model.GetLocationMBOSettingsResponse>soap("DataService",
                SoapRequests.getSqlSettings(contact), GetLocationMBOSettingsParser.getInstance()).getLocationSettings().getStudioLocale());
        assertEquals(4, this.<com.weldaza.fma.model.GetClientModeTabResponse>soap("DataService",
                SoapRequests.getClientModeTab(contact), GetClientModeTabParser.getInstance()).getMboTabs().size());
        assertTrue(this.<com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse>soap("DataService",
                SoapRequests.getStudioBillingInfoRequired(contact), GetStudioBillingInfoRequiredParser.getInstance()).getClientAlerts().isEmpty());
        GetClientsResponse clients = soap("ClientService", SoapRequests.getClients(contact, new SoapRequests.ClientQuery(true)),
                GetClientsParser.getInstance());
        assertEquals("100001", clients.getClient().getId());
        assertEquals(3, this.<com.weldaza.fma.model.GetProgramsResponse>soap("SiteService", SoapRequests.getPrograms(contact,
                new SoapRequests.ProgramFilter(false)), GetProgramsParser.getInstance()).getPrograms().size());
        assertFalse(this.<com.weldaza.fma.model.GetStaffResponse>soap("StaffService", SoapRequests.getStaff(contact,
                new SoapRequests.StaffFilter(days(0), new String[]{"ClassInstructor"})), GetStaffParser.getInstance()).getStaffMembers().isEmpty());
        assertTrue(this.<com.weldaza.fma.model.GetClassScheduleResponse>soap("ClassService", SoapRequests.getClassSchedules(contact,
                new SoapRequests.ClassScheduleFilter(51, days(0), days(30))), GetClassScheduleParser.getInstance()).getClassSchedule().getIsAvailable());
        assertTrue(this.<AddClientsToEnrollmentsResponse>soap("ClassService", SoapRequests.addClientsToEnrollments(contact,
                new SoapRequests.AddToEnrollmentRequest(51, null, false, false)), AddClientsToEnrollmentsResultParser.getInstance()).isSuccess());
        GetVisitsResponse visits = soap("ClientService", SoapRequests.getClientVisits(contact,
                new SoapRequests.DateRangeFilter(days(-60), days(60), false)), GetVisitsParser.getInstance());
        Visit visit = visits.getVisits().get(visits.getVisits().size() - 1);
        assertTrue(this.<com.weldaza.fma.model.UpdateClientVisitsResponse>soap("ClassService", SoapRequests.updateClientVisits(contact,
                visit.getId()), UpdateClientVisitsResultParser.getInstance()).getVisits().get(0).getSignedIn());
        assertNotNull(this.<com.weldaza.fma.model.GetClientServicesResponse>soap("ClientService", SoapRequests.getClientServices(contact,
                new SoapRequests.ClientServicesFilter(days(0), days(30), new int[]{1}, null, true)), GetClientServicesParser.getInstance())
                .getClientServices());
        AddOrUpdateClientResponse update = soap("ClientService", SoapRequests.addOrUpdateClients(contact, new SoapRequests.ClientUpdate(
                clients.getClient(), Collections.singletonMap("MobilePhone", ""))), AddOrUpdateClientsResultParser.getInstance());
        assertEquals(R.string.profile_updatemyinfo_error_humanized_error, update.getHumanizedMessageResource());
        assertEquals(5, this.<com.weldaza.fma.model.GetRequiredClientFieldsResponse>soap("ClientService",
                SoapRequests.getRequiredClientFields(contact), GetRequiredClientFieldsParser.getInstance()).getRequiredClientFields().size());
        assertFalse(this.<com.weldaza.fma.model.GetClientReferralTypesResponse>soap("ClientService",
                SoapRequests.getClientReferralTypes(contact), GetClientReferralTypesParser.getInstance()).getClientReferralTypes().isEmpty());
        assertEquals(2, this.<com.weldaza.fma.model.GetPurchasesResponse>soap("ClientService", SoapRequests.getClientPurchases(contact,
                new SoapRequests.ClientPurchasesFilter(days(-365), days(0))), GetClientPurchasesParser.getInstance()).getSaleItems().size());
        assertTrue(this.<BaseMindBodyResponse>soap("ClientService", SoapRequests.sendUserNewPassword(contact, "noah.chen@example.com"),
                new NamedResponseParser("SendUserNewPasswordResult")).isSuccess());
        assertEquals(2, this.<com.weldaza.fma.model.GetResourcesResponse>soap("SiteService", SoapRequests.getResources(contact,
                new SoapRequests.ResourceFilter(days(1), new Date(days(1).getTime() + 3600000), 31)), GetResourcesParser.getInstance())
                .getResources().size());
        assertEquals(3, this.<com.weldaza.fma.model.GetServicesResponse>soap("SaleService", SoapRequests.getServices(contact,
                new SoapRequests.ServicesFilter(null, new String[]{"1"}, null, 0)), GetServicesParser.getInstance()).getServices().size());
        Date monday = Date.from(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertFalse(this.<com.weldaza.fma.model.GetActiveSessionTimesResponse>soap("AppointmentService",
                SoapRequests.getActiveSessionTimes(contact, new SoapRequests.SessionTimeFilter(32, monday, new Date(monday.getTime() + DAY))),
                GetActiveSessionTimesParser.getInstance()).getTimes().isEmpty());
    }

    private List<ClassData> classes(int fromDay, int toDay) throws Exception {
        GetClassesResponse classes = soap("ClassService", SoapRequests.getClasses(contact,
                new SoapRequests.ClassesFilter(null, days(fromDay), days(toDay), false)), GetClassesParser.withFilter(true, false));
        return classes.getClasses();
    }

    private AddClientsToClassesResponse book(ClassData c, boolean waitlist) throws Exception {
        return soap("ClassService", SoapRequests.addClientsToClasses(contact,
                new SoapRequests.AddToClassesRequest(new Integer[]{c.getId()}, waitlist, false)), AddClientsToClassesParser.getInstance());
    }

    private static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * DAY);
    }

    @SuppressWarnings("unchecked")
    private <T> T soap(String service, String body, ResponseParser<?> parser) throws Exception {
        String xml = StandIns.call("soap/0_5/" + service + ".asmx", token, body);
        return (T) ResponseReader.readElement(new StringReader(xml), parser.getRootElementName(), parser);
    }
}
