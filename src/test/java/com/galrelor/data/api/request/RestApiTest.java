/*
 * Drives the app's REST request classes end to end against the StandIns back ends under
 * Robolectric. Each service is reached through the shared ApiProvider instance, and sign-in goes
 * through SessionManager the way the app does it. Every request runs through AppCalls.call, which
 * hands the request a success and a failure callback and returns whichever value arrives, so a
 * failed request comes back as its error object and status reads its HTTP status from it. Steps
 * inside a test depend on their order: tokens are fetched before the calls that take them, and
 * signIn stores the session that later calls without a token argument rely on.
 */
package com.galrelor.data.api.request;

import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.model.payments.BillingInfoItem;
import com.galrelor.connect.utils.VolleyErrorUtils;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.Location;
import com.galrelor.domain.Rating;
import com.galrelor.domain.ServiceCategory;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;
import com.galrelor.domain.apiModels.VisitCancelModel;
import com.galrelor.domain.apiModels.VisitReview;
import com.weldaza.stubs.StandIns;
import com.weldaza.stubs.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static com.galrelor.domain.ThirdPartyProviderSignUpModel.TypeEnum.FACEBOOK;
import static com.weldaza.stubs.AppCalls.call;
import static com.weldaza.stubs.AppCalls.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Connect REST calls of the app (AccountRequests, ClassApi, CancelVisitApi, EnrollmentApi, LocationApi and
 * RatingService, through ApiProvider's queue and tokens) against the stand-ins, signed in as the app signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    /**
     * The REST calls take the site id as this string, while the location calls further down take
     * the same id as an int.
     */
    private static final String SITE = "5730";
    /**
     * One ApiProvider serves all the tests; each test fetches the services it needs from it, and
     * the data behind them is reset before each test.
     */
    private final ApiProvider api = ApiProvider.getInstance();

    @Before
    public void startStandIns() throws Exception {
        // Start comes first so there is a running back end to reset; reset before each test means
        // accounts, bookings and ratings made by one test start over in the next.
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void accountsAreCreatedVerifiedConvertedAndLinked() throws Exception {
        AccountRequests accounts = api.getReviewService();
        // An anonymous token is enough to ask whether an email is taken: a known address answers
        // with an empty body, and an unknown one with 404.
        Token anonymous = (Token) call((ok, fail) -> api.getTokenService().requestAnonymousToken(ok, fail));
        assertEquals("", call((ok, fail) -> accounts.fetchData("olivia.hart@example.com", anonymous, ok, fail)));
        assertEquals(404, status(call((ok, fail) -> accounts.fetchData("zoe.park@example.com", anonymous, ok, fail))));

        // Account creation takes a guest token, not the anonymous one, and postUser answers with
        // the new user's id, which must later match the verified user's id.
        Token guest = (Token) call((ok, fail) -> api.getTokenService().requestGuestToken(ok, fail));
        User form = new User(0, "zoe.park@example.com", "Releve2024", "Zoe", "Park", null, null, null, null, "Female", null, null, "4000", false, false, null);
        int id = (Integer) call((ok, fail) -> accounts.postUser(SITE, form, guest, ok, fail));
        // Posting the same form a second time is refused with 409.
        assertEquals(409, status(call((ok, fail) -> accounts.postUser(SITE, form, guest, ok, fail))));
        // The new account can sign in before it is verified, and the user returned then reports
        // isVerified false; its first site is the test site.
        assertFalse(signIn("zoe.park@example.com", "Releve2024").isVerified());
        assertEquals(5730, ((UserSite[]) call((ok, fail) -> accounts.getUserSites(ok, fail)))[0].getSiteId());
        // confirmUser makes the back end record a mail in Studio's mail list, and the entry at
        // index 2 of the first mail is then called as a REST path, which is what makes
        // fetchCurrentUser report the user as verified.
        call((ok, fail) -> accounts.confirmUser(ok, fail));
        StandIns.call("rest/" + Studio.get().mails.get(0)[2], null, null); // the link of the verification mail
        User zoe = (User) call((ok, fail) -> accounts.fetchCurrentUser(ok, fail));
        assertTrue(zoe.isVerified());
        assertEquals(id, zoe.getId());
        // countries is effectively final, so the provinces lambda can pass its first element; the
        // fourth province of that country is checked by its code.
        WorldRegionCountry[] countries = (WorldRegionCountry[]) call((ok, fail) -> accounts.getCountries(ok, fail));
        assertTrue(countries.length >= 10);
        assertEquals("QLD", ((WorldRegionProvince[]) call((ok, fail) -> accounts.getProvinces(countries[0], ok, fail)))[3].getCode());

        // a studio client's own login becomes a user once
        Token studioLogin = (Token) call((ok, fail) -> SessionManager.loginWithCode("avanguyen", "Tendu2024", SITE, ok, fail));
        // The token from the studio login is wrapped into an EngageUser, and createEngageUser
        // turns it into an app user whose username is the studio client's email.
        EngageUser ava = new EngageUser(studioLogin, "Arabesque9");
        assertEquals("ava.nguyen@example.com", ((User) call((ok, fail) -> accounts.createEngageUser(SITE, guest, ava, ok, fail))).getUsername());
        // A second creation with the same EngageUser fails; the app-level error code comes from
        // the Volley error's body through VolleyErrorUtils, not from the HTTP status.
        VolleyError again = (VolleyError) call((ok, fail) -> accounts.createEngageUser(SITE, guest, ava, ok, fail));
        assertEquals(329, VolleyErrorUtils.getErrorCodeResponse(again).ErrorCode);

        // Facebook: sign-up, then a link of the same Facebook account, then its sign-in
        assertTrue(((ThirdPartyProviderSignUpModel) call((ok, fail) -> accounts.signUpThirdParty(SITE, guest, FACEBOOK, "fb-zoe", ok, fail))).isSuccess());
        // Linking the provider id that was just used for sign-up, with the session token, still
        // returns a model, but one whose isSuccess is false.
        assertFalse(((ThirdPartyProviderSignUpModel) call((ok, fail) -> accounts.linkThirdParty(SITE, SessionManager.getToken(), FACEBOOK, "fb-zoe", ok, fail))).isSuccess());
        // Signing in with the provider id alone replaces the session, and fetchCurrentUser must
        // then return a User rather than an error object.
        call((ok, fail) -> SessionManager.loginWithToken("fb-zoe", ok, fail));
        assertTrue(call((ok, fail) -> accounts.fetchCurrentUser(ok, fail)) instanceof User);

        // Olivia's stored card
        signIn("oliviahart", "Pointe2024");
        // billing is effectively final, so its first item's id can be used inside the delete
        // lambda; the delete answers with an empty body and the next fetch returns an empty array.
        BillingInfoItem[] billing = (BillingInfoItem[]) call((ok, fail) -> accounts.getBillingInfo(ok, fail));
        assertEquals("", call((ok, fail) -> accounts.deleteBillingInfo(billing[0].getId(), ok, fail)));
        assertEquals(0, ((BillingInfoItem[]) call((ok, fail) -> accounts.getBillingInfo(ok, fail))).length);
    }

    @Test
    public void bookingsAreTheStudiosAndPaidFromPricingOptions() {
        signIn("oliviahart", "Pointe2024");
        ClassApi classes = api.getClientService();
        // Classes of the site from 2 to 9 days ahead with filter {1}; days uses Calendar
        // arithmetic, so the range can cross a month or year end.
        FavoriteClass[] week = (FavoriteClass[]) call((ok, fail) -> classes.getClasses(SITE, "1", days(2), days(9), new int[]{1}, 50, 0, ok, fail));
        FavoriteClass open = null, full = null;
        // Keeps the first bookable class and the first waitlistable class; the data must hold
        // both, or the id reads below throw NullPointerException.
        for (FavoriteClass c : week) {
            open = open == null && c.getStatus().getId() == ClassTypeObject.STATUS_BOOKABLE ? c : open;
            full = full == null && c.isWaitlistable() ? c : full;
        }
        // The ids are copied into final locals because open and full are reassigned in the loop
        // and so cannot be captured by the lambdas.
        int openId = open.getId(), fullId = full.getId();
        assertEquals("", call((ok, fail) -> classes.bookClass(SITE, openId, ok, fail)));
        // Booking the same class twice is refused with 400.
        assertEquals(400, status(call((ok, fail) -> classes.bookClass(SITE, openId, ok, fail))));
        FavoriteClass booked = one(openId);
        assertTrue(booked.isBooked());
        // cancelVisit takes the booking's site visit id and reports isCancellable as 1, while the
        // booking itself is removed through deleteEnrollment, after which the class no longer
        // reads as booked.
        long visit = booked.getVisits()[0].getSiteVisitId();
        assertEquals(1, ((VisitCancelModel) call((ok, fail) -> api.getAccountService().cancelVisit(SITE, visit, ok, fail))).isCancellable);
        assertEquals("", call((ok, fail) -> classes.deleteEnrollment(openId, SITE, ok, fail)));
        assertFalse(one(openId).isBooked());

        // The full class cannot be booked outright (400), but its waitlist can be joined; leaving
        // twice gives 404 the second time because no entry is left.
        assertEquals(400, status(call((ok, fail) -> classes.bookClass(SITE, fullId, ok, fail))));
        assertEquals("", call((ok, fail) -> classes.joinWaitlist(SITE, fullId, ok, fail)));
        assertTrue(one(fullId).onTheWaitlist());
        assertEquals("", call((ok, fail) -> classes.leaveWaitlist(SITE, fullId, ok, fail)));
        assertEquals(404, status(call((ok, fail) -> classes.leaveWaitlist(SITE, fullId, ok, fail))));

        // Noah holds no pricing option: he must pay
        signIn("noahchen", "Plie2024");
        // The new sign-in switches the session; forNoah is a final copy of open for the lambda,
        // and for this client the bookable class reports that a pricing option is needed.
        FavoriteClass forNoah = open;
        assertEquals(ClassTypeObject.STATUS_NEEDS_PRICING_OPTION,
                ((ClassPaymentStatus) call((ok, fail) -> classes.getPaymentStatus(forNoah, ok, fail))).getId());
    }

    @Test
    public void enrollmentsLocationsAndTheSignedWaiver() throws Exception {
        signIn("noahchen", "Plie2024");
        // Enrollments of the site from today on with filter {2}; the data holds exactly two of
        // them.
        Enrollment[] workshops = (Enrollment[]) call((ok, fail) -> api.getUserService().getEnrollments(SITE, null, days(0), null, new int[]{2}, 50,
                null, null, ok, fail));
        assertEquals(2, workshops.length);
        // An enrollment listed from today is expected to be either open or full.
        assertTrue(workshops[0].isAvailable() || workshops[0].isFull());
        assertEquals(3, ((ServiceCategory[]) call((ok, fail) -> api.getClientService().getServiceCategories(SITE, ok, fail))).length);

        LocationApi locations = api.getClassService();
        // The location calls take the site id as an int, and the second listed location belongs to
        // the same site.
        Location[] list = (Location[]) call((ok, fail) -> locations.getLocations(5730, ok, fail));
        assertEquals(5730, list[1].getSiteId());
        assertTrue(((LiabilityRelease) call((ok, fail) -> locations.getLiabilityRelease(5730, ok, fail))).isRequireInConsumerMode());
        // uploadFile sends a real File, so three bytes are written to the app's cache dir first.
        File signature = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signature.png");
        Files.write(signature.toPath(), new byte[]{1, 2, 3});
        // An upload for the unknown location id 999 gives 400, while the first listed location
        // accepts the same file with an empty body.
        assertEquals(400, status(call((ok, fail) -> locations.uploadFile(signature, 999, ok, fail))));
        assertEquals("", call((ok, fail) -> locations.uploadFile(signature, list[0].getId(), ok, fail)));
    }

    @Test
    public void ratingsAreTheirAuthors() {
        signIn("oliviahart", "Pointe2024");
        RatingService ratings = api.getRatingService();
        // mine is the first rating this user wrote; the page of ratings holds two, and other is
        // whichever of them is not mine.
        Rating mine = ((Rating[]) call((ok, fail) -> ratings.getMyRatings(ok, fail)))[0];
        Rating[] page = (Rating[]) call((ok, fail) -> ratings.getRatings(0, 0, 10, ok, fail));
        assertEquals(2, page.length);
        Rating other = page[0].getId() == mine.getId() ? page[1] : page[0];
        // Deleting someone else's rating is refused with 403, while reporting it succeeds.
        assertEquals(403, status(call((ok, fail) -> ratings.deleteRatingById(other.getId(), ok, fail))));
        assertEquals("", call((ok, fail) -> ratings.reportRating(other, ok, fail)));

        // Classes from 8 days ago to today are scanned for a visit to review.
        FavoriteClass[] past = (FavoriteClass[]) call((ok, fail) -> api.getClientService().getClasses(SITE, null, days(-8), days(0), new int[]{1},
                null, null, ok, fail));
        long visit = 0;
        for (FavoriteClass c : past) {
            // Ends holding the last class's first visit that is not the visit mine already rates,
            // so the new review goes on an unrated visit; visit stays 0 if no class qualifies.
            visit = c.getVisits().length > 0 && c.getVisits()[0].getSiteVisitId() != mine.getVisitId() ? c.getVisits()[0].getSiteVisitId() : visit;
        }
        VisitReview review = new VisitReview(visit, 4, "Good pace.");
        assertEquals("", call((ok, fail) -> ratings.postReview(review, ok, fail)));
        // Posting the same review twice gives 409; the author then has two ratings, the old one
        // and the new one.
        assertEquals(409, status(call((ok, fail) -> ratings.postReview(review, ok, fail))));
        assertEquals(2, ((Rating[]) call((ok, fail) -> ratings.getMyRatings(ok, fail))).length);
        // Once deleteRating succeeds, looking the rating up by its id gives 404.
        assertEquals("", call((ok, fail) -> ratings.deleteRating(mine, ok, fail)));
        assertEquals(404, status(call((ok, fail) -> ratings.getRatingById(mine.getId(), ok, fail))));
    }

    /** Signs in and keeps the user, as LoginController does. */
    private User signIn(String username, String password) {
        // The login has to finish before fetchCurrentUser, which needs the session the login
        // stores.
        call((ok, fail) -> SessionManager.login(username, password, ok, fail));
        User user = (User) call((ok, fail) -> api.getReviewService().fetchCurrentUser(ok, fail));
        SessionManager.setUser(user);
        return user;
    }

    /** The class of that id, as the app reads one class. */
    private FavoriteClass one(int classId) {
        // getFavoriteClasses with a class id answers with an array, and its first element is taken
        // as that class.
        return ((FavoriteClass[]) call((ok, fail) -> api.getClientService().getFavoriteClasses(SITE, classId, ok, fail)))[0];
    }

    private static Calendar days(int n) {
        // Calendar.add on DAY_OF_YEAR carries into the next or previous year, so negative and
        // large day counts still land on the right date.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, n);
        return day;
    }
}
