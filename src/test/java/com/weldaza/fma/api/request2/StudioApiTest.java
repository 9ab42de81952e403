/*
 * Drives the app's studio request classes against the StandIns back ends under Robolectric and
 * checks what the app's parsers make of each answer. Each test first loads the gym info, which
 * fixes the studio that the requests go to, and then signs in, so every request carries that
 * studio and a client session. The request constructors take the failure callback before the
 * success one, the reverse of the (ok, fail) lambda given to AppCalls.call, which returns
 * whichever value arrives. The booking tests depend on their own order, since a booking changes
 * what later calls in the same test return.
 */
package com.weldaza.fma.api.request2;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.network.request.GymInfoRequest;
import com.weldaza.fma.session.GymSessionManager;
import com.galrelor.data.session.SessionManager;
import com.weldaza.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.weldaza.stubs.AppCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The studio API calls of the app (its SoapRequest classes, run as the app runs them: authorized through ApiProvider,
 * for the studio of the gym info, parsed by the app's parsers) against the stand-in back ends, signed in as a client
 * of stubs/studio.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioApiTest {
    /**
     * Milliseconds in a day, kept as a long so that days(n) multiplies in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        // Reset before every test, so bookings and appointments made by one test do not reach the
        // next.
        StandIns.reset();
        GymSessionManager session = GymSessionManager.getInstance(RuntimeEnvironment.getApplication());
        // The gym info has to be loaded before the login and the requests, because they run for
        // the studio it names.
        call((ok, fail) -> new GymInfoRequest("qb-tdc", session, ok, fail).enqueue());
        call((ok, fail) -> SessionManager.login("olivia.hart@example.com", "Pointe2024", ok, fail));
    }

    @Test
    public void bookedClassComesBackInTheScheduleAndIsNotBookedTwice() {
        ClassData open = null, full = null;
        // Keeps the first class in the next 14 days that is available and not yet enrolled, and
        // the first one with an open waitlist; the test assumes both exist.
        for (ClassData c : classes(0, 14)) {
            open = open == null && c.getIsAvailable() && !c.getIsEnrolled() ? c : open;
            full = full == null && c.getIsWaitlistAvailable() ? c : full;
        }
        assertTrue(book(open, false).isSuccess());
        // The client's schedule for the next 14 days must now hold a visit for the booked class
        // id.
        GetVisitsResponse schedule = (GetVisitsResponse) call((ok, fail) -> new GetClientScheduleRequest(days(0), days(14), fail, ok).execute());
        boolean inSchedule = false;
        for (Visit visit : schedule.getVisits()) {
            // The ids are objects and are compared with equals; |= keeps the flag set once any
            // visit matches.
            inSchedule |= open.getId().equals(visit.getClassID());
        }
        assertTrue(inSchedule);
        // A second booking of the same class is refused, and the answer maps to the already-booked
        // message resource.
        assertEquals(R.string.class_error_client_already_booked, book(open, false).getHumanizedMessageResource());

        // The class with an open waitlist cannot be booked outright but can be booked with the
        // waitlist flag, after which the waitlist of client 100001, the signed-in client's id,
        // starts with it.
        assertFalse(book(full, false).isSuccess());
        assertTrue(book(full, true).isSuccess());
        GetWaitlistEntriesResponse waitlist = (GetWaitlistEntriesResponse) call((ok, fail) -> new GetWaitlistEntriesRequest("100001", fail, ok).execute());
        assertEquals(full.getId(), waitlist.getWaitlistEntries().get(0).getClassID());

        // Classes 35 to 42 days out lie outside the booking window, and the refusal maps to that
        // message.
        assertEquals(R.string.class_error_outside_schedule_window, book(classes(35, 42).get(0), false).getHumanizedMessageResource());
    }

    @Test
    public void bookedAppointmentTakesItsTimeFromTheStaffHours() {
        // The first bookable item from day 1 to day 7 is booked at its own start time with its own
        // staff.
        ScheduleItem item = bookableItems().get(0);
        Date start = item.getStartDateTime();
        assertTrue(bookAppointment(item).isSuccess());
        // After the booking, the first bookable item is no longer that same start with that same
        // staff, and booking the new first item is refused with the no-payment message.
        ScheduleItem next = bookableItems().get(0);
        assertFalse(next.getStartDateTime().equals(start) && next.getStaff().getId().equals(item.getStaff().getId()));
        assertEquals(R.string.appointment_no_payment, bookAppointment(next).getHumanizedMessageResource());
    }

    @Test
    public void appParsersReadEveryAnswer() {
        // Each request is checked on the value its parser reads, against the counts and settings
        // of the studio data.
        assertEquals(2, ((GetLocationsResponse) call((ok, fail) -> new GetLocationsRequest(fail, ok).execute())).getLocations().size());
        assertEquals("en-AU", ((GetLocationMBOSettingsResponse) call((ok, fail) -> new GetLocationMboSettingsRequest(fail, ok).execute()))
                .getLocationSettings().getStudioLocale());
        assertEquals(4, ((GetClientModeTabResponse) call((ok, fail) -> new GetClientModeTabRequest(fail, ok).execute())).getMboTabs().size());
        assertTrue(((GetStudioBillingInfoRequiredResponse) call((ok, fail) -> new GetStudioBillingInfoRequiredRequest(fail, ok).execute()))
                .getClientAlerts().isEmpty());
        // The client read here is reused below as the base of the update.
        GetClientsResponse clients = (GetClientsResponse) call((ok, fail) -> new GetClientsRequest(fail, ok, true).execute());
        assertEquals("100001", clients.getClient().getId());
        assertEquals(3, ((GetProgramsResponse) call((ok, fail) -> new GetProgramsRequest(false, fail, ok).execute())).getPrograms().size());
        assertFalse(((GetStaffResponse) call((ok, fail) -> new GetStaffRequest(days(0), new String[]{"ClassInstructor"}, fail, ok).execute()))
                .getStaffMembers().isEmpty());
        assertTrue(((GetClassScheduleResponse) call((ok, fail) -> new GetClassScheduleRequest(51, days(0), days(30), fail, ok).execute()))
                .getClassSchedule().getIsAvailable());
        // Id 51, whose schedule reports it available, is refused on enrolment with the
        // no-payment-options message.
        assertEquals(R.string.class_error_no_payment_options, ((AddClientsToEnrollmentsResponse) call((ok, fail) ->
                new AddClientsToEnrollmentsRequest(51, null, false, fail, ok).execute())).getHumanizedMessageResource());
        GetVisitsResponse visits = (GetVisitsResponse) call((ok, fail) -> new GetClientVisitsRequest(days(-60), days(60), false, fail, ok).execute());
        // The last visit in the window from 60 days back to 60 days ahead is updated, and the
        // visit returned reports that it is signed in.
        Visit visit = visits.getVisits().get(visits.getVisits().size() - 1);
        assertTrue(((UpdateClientVisitsResponse) call((ok, fail) -> new UpdateClientVisitsRequest(visit.getId(), fail, ok).execute()))
                .getVisits().get(0).getSignedIn());
        assertNotNull(((GetClientServicesResponse) call((ok, fail) -> new GetClientServicesRequest(days(0), days(30), new int[]{1}, null, true,
                fail, ok).execute())).getClientServices());
        // An empty MobilePhone makes the update fail, and the failure maps to the humanized update
        // error.
        AddOrUpdateClientResponse update = (AddOrUpdateClientResponse) call((ok, fail) -> new AddOrUpdateClientRequest(clients.getClient(),
                Collections.singletonMap("MobilePhone", ""), fail, ok).execute());
        assertEquals(R.string.profile_updatemyinfo_error_humanized_error, update.getHumanizedMessageResource());
        assertEquals(5, ((GetRequiredClientFieldsResponse) call((ok, fail) -> new GetRequiredClientFieldsRequest(fail, ok).execute()))
                .getRequiredClientFields().size());
        assertFalse(((GetClientReferralTypesResponse) call((ok, fail) -> new GetClientReferralTypesRequest(fail, ok).execute()))
                .getClientReferralTypes().isEmpty());
        assertEquals(2, ((GetPurchasesResponse) call((ok, fail) -> new GetPurchasesRequest(days(-365), days(0), fail, ok).execute()))
                .getSaleItems().size());
        assertTrue(((BaseMindBodyResponse) call((ok, fail) -> new SendUserNewPasswordRequest("noah.chen@example.com", fail, ok).execute()))
                .isSuccess());
        // The resources are asked for a one-hour window that starts a day from now.
        assertEquals(2, ((GetResourcesResponse) call((ok, fail) -> new GetResourcesRequest(days(1), new Date(days(1).getTime() + 3600000), 31,
                fail, ok).execute())).getResources().size());
        assertEquals(3, ((GetServicesResponse) call((ok, fail) -> new GetSaleServicesRequest(new String[]{"1"}, fail, ok).execute()))
                .getServices().size());
        // TemporalAdjusters.next gives the Monday strictly after today, at local midnight, so the
        // one-day window is a future Monday whatever day the test runs.
        Date monday = Date.from(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertFalse(((GetActiveSessionTimesResponse) call((ok, fail) -> new GetActiveSessionTimesRequest(32, monday, new Date(monday.getTime() + DAY),
                fail, ok).execute())).getTimes().isEmpty());
    }

    private static List<ClassData> classes(int fromDay, int toDay) {
        // Classes from fromDay to toDay days from now, with both flags false and no filter.
        return ((GetClassesResponse) call((ok, fail) -> new GetClassesRequest(false, false, days(fromDay), days(toDay), null, fail, ok).execute()))
                .getClasses();
    }

    /** Books the class (to its waitlist, if asked), the arguments in the order BookingPresenter passes them. */
    private static AddClientsToClassesResponse book(ClassData c, boolean waitlist) {
        // The class id is boxed into an Integer array, the form the request takes.
        return (AddClientsToClassesResponse) call((ok, fail) -> new AddClientsToClassesRequest(new Integer[]{c.getId()}, waitlist, false, fail, ok)
                .execute());
    }

    private static List<ScheduleItem> bookableItems() {
        return ((GetBookableItemsResponse) call((ok, fail) -> new GetBookableItemsRequest(31, null, days(1), days(7), fail, ok).execute()))
                .getScheduleItems();
    }

    /** Books the item's time with its staff at location 1, the arguments in the order AppointmentPresenter passes them. */
    private static AddOrUpdateAppointmentsResponse bookAppointment(ScheduleItem item) {
        // Location 1 with the item's staff and start time, under the same 31 that bookableItems
        // asks with.
        return (AddOrUpdateAppointmentsResponse) call((ok, fail) -> new AddOrUpdateAppointmentsRequest(1, item.getStaff().getId(), null, 31,
                item.getStartDateTime(), "", false, fail, ok).execute());
    }

    private static Date days(int n) {
        // n * DAY is computed as a long because DAY is a long, so the milliseconds do not overflow
        // int, and a negative n goes back in time.
        return new Date(System.currentTimeMillis() + n * DAY);
    }
}
