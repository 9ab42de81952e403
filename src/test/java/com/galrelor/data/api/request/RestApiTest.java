package com.galrelor.data.api.request;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.model.payments.BillingInfoItem;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.android.util.api.request.multipart.MultipartRequest;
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
import com.galrelor.domain.apiModels.AddClientToClassModel;
import com.galrelor.domain.apiModels.ErrorCodeResponse;
import com.galrelor.domain.apiModels.VisitCancelModel;
import com.weldaza.fma.util.AppSettings;
import com.weldaza.stubs.AppCalls;
import com.weldaza.stubs.StandIns;
import com.weldaza.stubs.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static com.weldaza.stubs.AppCalls.call;
import static com.weldaza.stubs.AppCalls.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Connect REST calls of the app (its JsonRequest, the URLs and headers of paths.md, the domain's Gson models) against
 * the stand-ins. (AccountRequests, ClassApi, EnrollmentApi, LocationApi, CancelVisitApi and RatingService wait for
 * connect.utils.ApiUrls and ApiProvider to compile; these calls are theirs.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestApiTest {
    private final RequestQueue queue = AppCalls.queue();
    private String token;

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void accountsAreCreatedVerifiedConvertedAndLinked() throws Exception {
        token = token("client_credentials", "");
        assertEquals("", rest(Method.GET, "data/olivia.hart%40example.com", Void.class, null));
        assertEquals(404, status(rest(Method.GET, "data/zoe.park%40example.com", Void.class, null)));

        token = token("guest", "");
        User form = new User(0, "zoe.park@example.com", "Releve2024", "Zoe", "Park", null, null, null, null, "Female", null, null, "4000", false, false, null);
        int id = (Integer) rest(Method.POST, "user", Integer.class, form);
        assertEquals(409, status(rest(Method.POST, "user", Integer.class, form)));
        token = token("password", ",\"username\":\"zoe.park@example.com\",\"password\":\"Releve2024\"");
        assertFalse(((User) rest(Method.GET, "user/current", User.class, null)).isVerified());
        assertEquals(5730, ((UserSite[]) rest(Method.GET, "user/sites", UserSite[].class, null))[0].getSiteId());
        rest(Method.POST, "user/" + id + "/confirm", Void.class, "");
        StandIns.call("rest/" + Studio.get().mails.get(0)[2], null, null);
        User zoe = (User) rest(Method.GET, "user/current", User.class, null);
        assertTrue(zoe.isVerified());
        assertEquals(403, status(rest(Method.PUT, "user/1", Void.class, zoe)));
        assertTrue(((WorldRegionCountry[]) rest(Method.GET, "countries", WorldRegionCountry[].class, null)).length >= 10);
        assertEquals("QLD", ((WorldRegionProvince[]) rest(Method.GET, "countries/13/provinces", WorldRegionProvince[].class, null))[3].getCode());

        // a studio client's own login becomes a user once
        Token studioLogin = GsonHelper.fromJson(StandIns.call("auth/issue/oauth2/token", null, "{\"grant_type\":\"password\","
                + "\"username\":\"avanguyen\",\"password\":\"Tendu2024\",\"subscriber_id\":\"5730\"}"), Token.class);
        assertEquals("ava.nguyen@example.com", ((User) rest(Method.POST, "user/engage", User.class, new EngageUser(studioLogin, "Arabesque9"))).getUsername());
        VolleyError again = (VolleyError) rest(Method.POST, "user/engage", User.class, new EngageUser(studioLogin, "Arabesque9"));
        assertEquals(329, GsonHelper.fromJson(new String(again.networkResponse.data), ErrorCodeResponse.class).ErrorCode);

        // Facebook: sign-up, then the same Facebook account again, then its sign-in
        ThirdPartyProviderSignUpModel facebook = new ThirdPartyProviderSignUpModel(ThirdPartyProviderSignUpModel.TypeEnum.FACEBOOK, "fb-zoe");
        assertTrue(((ThirdPartyProviderSignUpModel) rest(Method.POST, "user/thirdparty/signup", ThirdPartyProviderSignUpModel.class, facebook)).isSuccess());
        assertEquals(409, status(rest(Method.POST, "user/thirdparty/link", ThirdPartyProviderSignUpModel.class, facebook)));
        token = token("facebook", ",\"access_token\":\"fb-zoe\"");
        assertNotNull(rest(Method.GET, "user/current", User.class, null));

        // Olivia's stored card
        token = token("password", ",\"username\":\"oliviahart\",\"password\":\"Pointe2024\"");
        BillingInfoItem[] billing = (BillingInfoItem[]) rest(Method.GET, "user/1/billinginfo", BillingInfoItem[].class, null);
        rest(Method.DELETE, "user/1/billinginfo/" + billing[0].getId(), Void.class, null);
        assertEquals(0, ((BillingInfoItem[]) rest(Method.GET, "user/1/billinginfo", BillingInfoItem[].class, null)).length);
    }

    @Test
    public void bookingsAreTheStudiosAndPaidFromPricingOptions() throws Exception {
        token = token("password", ",\"username\":\"oliviahart\",\"password\":\"Pointe2024\"");
        LocalDate from = LocalDate.now().plusDays(2);
        FavoriteClass[] week = (FavoriteClass[]) rest(Method.GET, "classes?limit=50&offset=0&programIds=1&locationId=1&startDate=" + from
                + "T00:00:00&endDate=" + from.plusDays(7) + "T00:00:00", FavoriteClass[].class, null);
        FavoriteClass open = null, full = null;
        for (FavoriteClass c : week) {
            open = open == null && c.getStatus().getId() == ClassTypeObject.STATUS_BOOKABLE ? c : open;
            full = full == null && c.isWaitlistable() ? c : full;
        }
        rest(Method.POST, "user/1/classes", Void.class, new AddClientToClassModel(open.getId()));
        assertTrue(soap("GetClientSchedule", "<StartDate>" + from + "</StartDate><EndDate>" + from.plusDays(7) + "</EndDate>")
                .contains("<ClassID>" + open.getId() + "</ClassID>"));
        assertTrue(soap("GetClientServices", "").contains("<Remaining>6</Remaining>"));
        assertEquals(400, status(rest(Method.POST, "user/1/classes", Void.class, new AddClientToClassModel(open.getId()))));
        FavoriteClass booked = ((FavoriteClass[]) rest(Method.GET, "classes?classId=" + open.getId(), FavoriteClass[].class, null))[0];
        assertTrue(booked.isBooked());
        long visit = booked.getVisits()[0].getSiteVisitId();
        assertEquals(1, ((VisitCancelModel) rest(Method.GET, "user/1/visits/" + visit + "/cancellable", VisitCancelModel.class, null)).isCancellable);
        rest(Method.DELETE, "user/1/classes/" + open.getId(), Void.class, null);
        assertTrue(soap("GetClientServices", "").contains("<Remaining>7</Remaining>"));

        assertEquals(400, status(rest(Method.POST, "user/1/classes", Void.class, new AddClientToClassModel(full.getId()))));
        rest(Method.POST, "user/1/waitlist", Void.class, new AddClientToClassModel(full.getId()));
        assertTrue(((FavoriteClass[]) rest(Method.GET, "classes?classId=" + full.getId(), FavoriteClass[].class, null))[0].onTheWaitlist());
        rest(Method.DELETE, "user/1/waitlist/" + full.getId(), Void.class, null);
        assertEquals(404, status(rest(Method.DELETE, "user/1/waitlist/" + full.getId(), Void.class, null)));

        // Noah holds no pricing option: he must pay
        token = token("password", ",\"username\":\"noahchen\",\"password\":\"Plie2024\"");
        assertEquals(ClassTypeObject.STATUS_NEEDS_PRICING_OPTION,
                ((ClassPaymentStatus) rest(Method.GET, "user/2/classes/" + open.getId() + "/paymentstatus", ClassPaymentStatus.class, null)).getId());
    }

    @Test
    public void enrollmentsLocationsAndTheSignedWaiver() throws Exception {
        token = token("password", ",\"username\":\"noahchen\",\"password\":\"Plie2024\"");
        Enrollment[] workshops = (Enrollment[]) rest(Method.GET, "enrollments?limit=50&programIds=2&startDate=" + LocalDate.now() + "T00:00:00",
                Enrollment[].class, null);
        assertEquals(2, workshops.length);
        assertTrue(workshops[0].isAvailable() || workshops[0].isFull());
        assertEquals(3, ((ServiceCategory[]) rest(Method.GET, "servicecategories", ServiceCategory[].class, null)).length);
        Location[] locations = (Location[]) rest(Method.GET, "locations", Location[].class, null);
        assertEquals(5730, locations[1].getSiteId());
        assertTrue(((LiabilityRelease) rest(Method.GET, "liabilityrelease", LiabilityRelease.class, null)).isRequireInConsumerMode());

        assertTrue(soap("GetClients", "").contains("<LiabilityRelease>false</LiabilityRelease>"));
        Map<String, String> headers = headers();
        headers.put("LocationId", String.valueOf(locations[0].getId()));
        call((ok, fail) -> queue.add(new MultipartRequest<>(Method.POST, AppSettings.getProperty("fma.server.rest") + "files", Void.class, headers,
                ok, fail, new String[]{"Data"}, new String[]{"signature.png"}, new byte[][]{{1, 2, 3}})));
        assertTrue(soap("GetClients", "").contains("<LiabilityRelease>true</LiabilityRelease>"));
    }

    @Test
    public void ratingsAreTheirAuthors() throws Exception {
        token = token("password", ",\"username\":\"oliviahart\",\"password\":\"Pointe2024\"");
        Rating mine = ((Rating[]) rest(Method.GET, "user/1/ratings", Rating[].class, null))[0];
        Rating[] page = (Rating[]) rest(Method.GET, "ratings?page=0&startIndex=0&pageSize=10", Rating[].class, null);
        assertEquals(2, page.length);
        Rating other = page[0].getId() == mine.getId() ? page[1] : page[0];
        assertEquals(403, status(rest(Method.DELETE, "ratings/" + other.getId(), Void.class, null)));
        rest(Method.POST, "ratings/" + other.getId() + "/report", Void.class, "");

        LocalDate weekAgo = LocalDate.now().minusDays(8);
        FavoriteClass[] past = (FavoriteClass[]) rest(Method.GET, "classes?programIds=1&startDate=" + weekAgo + "T00:00:00&endDate="
                + LocalDate.now() + "T00:00:00", FavoriteClass[].class, null);
        long visit = 0;
        for (FavoriteClass c : past) {
            visit = c.getVisits().length > 0 && c.getVisits()[0].getSiteVisitId() != mine.getVisitId() ? c.getVisits()[0].getSiteVisitId() : visit;
        }
        String review = "{\"visitId\":" + visit + ",\"rating\":4,\"reviewText\":\"Good pace.\"}";
        rest(Method.POST, "ratings", Void.class, review);
        assertEquals(409, status(rest(Method.POST, "ratings", Void.class, review)));
        assertEquals(2, ((Rating[]) rest(Method.GET, "user/1/ratings", Rating[].class, null)).length);
        rest(Method.POST, "ratings/" + mine.getId() + "/delete", Void.class, "");
        assertEquals(404, status(rest(Method.GET, "ratings/" + mine.getId(), Rating.class, null)));
    }

    private static String token(String grant, String fields) throws Exception {
        return GsonHelper.fromJson(StandIns.call("auth/issue/oauth2/token", null, "{\"grant_type\":\"" + grant + "\",\"client_id\":\"androidengage\","
                + "\"scope\":\"engage_user\"" + fields + "}"), Token.class).getAccessToken();
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("SiteId", "5730");
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    /** A REST call as ApiProvider sends it: its answer (a Gson model, "" for none) or the VolleyError. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object rest(int method, String path, Class<?> type, Object body) {
        String json = body == null ? null : body instanceof String ? (String) body : GsonHelper.toJson(body);
        return call((ok, fail) -> queue.add(new JsonRequest(method, AppSettings.getProperty("fma.server.rest") + path, type, headers(), json, ok, fail)));
    }

    private String soap(String action, String request) throws Exception {
        return StandIns.call("soap/0_5/ClientService.asmx", token, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + action + "><Request>" + request + "</Request></" + action + "></soap:Body></soap:Envelope>");
    }
}
