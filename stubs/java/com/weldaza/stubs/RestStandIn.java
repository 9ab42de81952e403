/*
 * Routes each request by its first path segment and HTTP method, reading and changing the shared
 * state that Studio.get() returns on every call, and answers JSON through send or error. serve
 * pads the path with "/-" segments before splitting it, so p[1] to p[4] exist even for short
 * paths, and "-" marks an absent segment. The user and data routes do their own checks and return
 * from the switch. Every other route first needs a token, and all of them except countries,
 * ratings and files also need the SiteId header to equal the studio site's id. The exchange field
 * is replaced on each serve call, and send and error write to whichever exchange it holds.
 */
package com.weldaza.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.weldaza.stubs.Studio.ClassInstance;
import com.weldaza.stubs.Studio.Visit;
import com.weldaza.stubs.Studio.WaitlistEntry;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the studio platform's Connect REST API, {fma.server.rest} (not the real one): users (sign-up with the
 * studio, e-mail check, current user, profile, sites, welcome/verification and username mails, password reset by
 * site, account conversion, Facebook sign-up and link, billing info), countries, the class schedule with booking,
 * cancelling, waitlists and payment status, service categories, enrollments, locations, the liability release and its
 * signature upload, a visit's cancel status, and ratings. Bookings are {@link Studio}'s, the same as the SOAP ones.
 * Errors answer {"ErrorCode": status, "Message": reason}; a Facebook link that can't be made answers "success": false.
 */
class RestStandIn extends StandIns.Handler {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    // the profile fields of the User model, kept on the user as they are
    private static final String[] PROFILE = {"address", "city", "state", "country", "gender", "birthday", "mobilePhone", "zip",
            "marketingOptIn", "profileImageUrl"};
    // the profile fields of the User model that the studio's client record of the same person holds, by the client's names
    private static final String[][] FROM_CLIENT = {{"address", "AddressLine1"}, {"city", "City"}, {"state", "State"},
            {"country", "Country"}, {"zip", "PostalCode"}, {"mobilePhone", "MobilePhone"}, {"gender", "Gender"}, {"birthday", "BirthDate"}};

    private Studio studio;
    private HttpExchange exchange;

    @Override
    void serve(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        studio = Studio.get();
        String[] p = (path + "/-/-/-/-").split("/");
        String method = exchange.getRequestMethod(), body = body(exchange);
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        Studio.Token token = bearer(exchange);
        JsonObject user = token == null || token.user == null ? null : studio.user(token.user);
        JsonObject client = studio.client(token);
        boolean site = String.valueOf(studio.site.get("id")).equals(exchange.getRequestHeaders().getFirst("SiteId"));
        switch (p[0] + " " + method) {
            case "user POST":
                if (p[1].equals("-")) {
                    createUser(token, site, json(body));
                } else if (p[1].equals("engage")) {
                    convert(token, json(body));
                } else if (p[1].equals("thirdparty")) {
                    thirdParty(token, user, p[2].equals("link"), json(body));
                } else if (p[2].equals("confirm")) {
                    confirm(studio.user(Integer.parseInt(p[1])));
                } else if (mine(user, p[1])) {
                    userPost(user, client, site, p, body);
                }
                return;
            case "user GET":
                if (p[1].equals("current") || p[1].equals("sites")) {
                    if (user == null) {
                        error(401, "Sign in first.");
                    } else if (p[1].equals("current")) {
                        send(200, user(user));
                    } else {
                        JsonArray sites = new JsonArray();
                        if (studio.clientOf(user.get("id").getAsInt()) != null) {
                            JsonObject userSite = new JsonObject();
                            userSite.add("siteId", studio.site.get("id"));
                            sites.add(userSite);
                        }
                        send(200, sites);
                    }
                } else if (p[2].equals("verify")) {
                    verify(studio.user(Integer.parseInt(p[1])), query.get("code"));
                } else if (mine(user, p[1])) {
                    userGet(user, client, site, p);
                }
                return;
            case "user PUT":
                if (mine(user, p[1])) {
                    JsonObject changes = json(body);
                    for (String key : new String[]{"firstname", "lastname"}) {
                        if (changes.has(key) && !changes.get(key).isJsonNull()) {
                            user.add(key.replace("name", "_name"), changes.get(key));
                        }
                    }
                    for (String key : PROFILE) {
                        if (changes.has(key) && !changes.get(key).isJsonNull()) {
                            user.add(key, changes.get(key));
                        }
                    }
                    send(200, "");
                }
                return;
            case "user DELETE":
                if (mine(user, p[1])) {
                    userDelete(client, site, p);
                }
                return;
            case "data GET":
                if (token == null) {
                    error(401, "No token.");
                } else if (studio.userByLogin(URLDecoder.decode(p[1], StandardCharsets.UTF_8)) == null) {
                    error(404, "No user has this e-mail address or username.");
                } else {
                    send(200, "");
                }
                return;
            case "data POST":
                JsonObject known = studio.userByLogin(body.trim());
                if (!site || known == null || studio.clientOf(known.get("id").getAsInt()) == null) {
                    error(404, "No user of this studio has this e-mail address.");
                } else {
                    studio.passwordResets.add(Studio.str(known, "email"));
                    send(200, "");
                }
                return;
            default:
        }
        if (token == null) {
            error(401, "No token.");
        } else if (p[0].equals("countries")) {
            send(200, p[1].equals("-") ? studio.data.get("countries")
                    : studio.data.getAsJsonObject("provinces").has(p[1]) ? studio.data.getAsJsonObject("provinces").get(p[1]) : new JsonArray());
        } else if (p[0].equals("ratings")) {
            ratings(user, method, p, query, body);
        } else if (p[0].equals("files")) {
            // the signature of the liability release, for the location of the LocationId header
            String location = String.valueOf(exchange.getRequestHeaders().getFirst("LocationId"));
            if (client == null) {
                error(403, "Not a client of this studio.");
            } else if (!body.contains("name=\"Data\"") || !(location.matches("\\d+") && studio.locations.containsKey(Integer.valueOf(location)))) {
                error(400, "A file part Data and a LocationId are required.");
            } else {
                client.addProperty("LiabilityRelease", "true");
                send(200, "");
            }
        } else if (!site) {
            error(404, "Unknown site.");
        } else if (p[0].equals("classes")) {
            classes(client, query);
        } else if (p[0].equals("enrollments")) {
            enrollments(client, query);
        } else if (p[0].equals("servicecategories")) {
            JsonArray categories = new JsonArray();
            for (JsonObject program : studio.programs.values()) {
                JsonObject category = new JsonObject();
                category.add("id", program.get("ID"));
                category.add("name", program.get("Name"));
                category.addProperty("type", programType(program));
                categories.add(category);
            }
            send(200, categories);
        } else if (p[0].equals("locations")) {
            JsonArray list = new JsonArray();
            for (JsonObject l : studio.locations.values()) {
                list.add(location(l));
            }
            send(200, list);
        } else if (p[0].equals("liabilityrelease")) {
            JsonObject release = new JsonObject();
            release.add("text", studio.site.get("liability_release"));
            release.addProperty("requireInConsumerMode", true);
            send(200, release);
        } else {
            error(404, "Not found.");
        }
    }

    // ---- users

    private void createUser(Studio.Token token, boolean site, JsonObject in) throws IOException {
        String login = Studio.str(in, "username"), password = Studio.str(in, "password");
        if (token == null) {
            error(401, "No token.");
        } else if (login == null || !login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.length() < 6) {
            error(400, "An e-mail address and a password of 6 or more characters are required.");
        } else if (studio.userByLogin(login) != null) {
            error(409, "A user with this e-mail address exists.");
        } else {
            JsonObject user = studio.addUser(login, password);
            user.add("first_name", in.get("firstname"));
            user.add("last_name", in.get("lastname"));
            user.addProperty("verified", false);
            for (String key : PROFILE) {
                if (in.has(key)) {
                    user.add(key, in.get(key));
                }
            }
            if (site) {
                studio.addClient(user);
            }
            send(200, user.get("id"));
        }
    }

    /** Account conversion: the studio client of a studio login becomes a user with the password. */
    private void convert(Studio.Token guest, JsonObject in) throws IOException {
        Studio.Token login = studio.token(Studio.str(in, "accessToken"));
        JsonObject client = login == null || login.client == null ? null : studio.clients.get(login.client);
        if (guest == null) {
            error(401, "No token.");
        } else if (client == null || Studio.str(in, "password") == null) {
            error(400, 354, "Sign in with the studio's username and password first.");
        } else if (client.has("user") || studio.userByLogin(Studio.str(client, "Email")) != null) {
            error(400, 329, "This e-mail address is already linked to an account.");
        } else {
            JsonObject user = studio.addUser(Studio.str(client, "Email"), Studio.str(in, "password"));
            user.add("first_name", client.get("FirstName"));
            user.add("last_name", client.get("LastName"));
            client.add("user", user.get("id"));
            send(200, user(user));
        }
    }

    /** Facebook sign-up (a new user, with the studio) or link (to the signed-in user); the Facebook token is taken as given. */
    private void thirdParty(Studio.Token token, JsonObject user, boolean link, JsonObject in) throws IOException {
        String facebook = Studio.str(in, "accessToken");
        JsonObject linked = null;
        for (JsonElement e : studio.data.getAsJsonArray("users")) {
            linked = facebook != null && facebook.equals(Studio.str(e.getAsJsonObject(), "facebook")) ? e.getAsJsonObject() : linked;
        }
        if (token == null || link && user == null) {
            error(401, "No token.");
        } else if (!"FACEBOOK".equals(Studio.str(in, "type")) || facebook == null || facebook.isEmpty()) {
            error(400, "A Facebook access token is required.");
        } else if (linked != null && !link) {
            error(409, "This Facebook account is already linked.");
        } else if (linked != null) {
            // a link answers whether it linked
            in.addProperty("success", false);
            send(200, in);
        } else {
            if (!link) {
                user = studio.addUser("", UUID.randomUUID().toString());
                user.addProperty("verified", true);
                studio.addClient(user);
            }
            user.addProperty("facebook", facebook);
            in.addProperty("success", true);
            send(200, in);
        }
    }

    /** The welcome mail of a verified user, else the verification mail with its link. */
    private void confirm(JsonObject user) throws IOException {
        if (user == null) {
            error(404, "No such user.");
            return;
        }
        if (isVerified(user)) {
            studio.mails.add(new String[]{Studio.str(user, "email"), "welcome"});
        } else {
            String code = UUID.randomUUID().toString();
            user.addProperty("verify_code", code);
            studio.mails.add(new String[]{Studio.str(user, "email"), "verification",
                    "user/" + user.get("id") + "/verify?code=" + code});
        }
        send(200, "");
    }

    /** The link of the verification mail. */
    private void verify(JsonObject user, String code) throws IOException {
        if (user == null || code == null || !code.equals(Studio.str(user, "verify_code"))) {
            error(404, "This link is not valid.");
        } else {
            user.addProperty("verified", true);
            user.remove("verify_code");
            send(200, "");
        }
    }

    private void userPost(JsonObject user, JsonObject client, boolean site, String[] p, String body) throws IOException {
        if (!site || client == null) {
            error(site ? 403 : 404, site ? "Not a client of this studio." : "Unknown site.");
        } else if (p[2].equals("sites")) {
            studio.mails.add(new String[]{Studio.str(user, "email"), "username"});
            send(200, "");
        } else if (p[2].equals("classes") || p[2].equals("waitlist")) {
            boolean toWaitlist = p[2].equals("waitlist");
            ClassInstance c = studio.classes.get(json(body).get("classId").getAsInt());
            String clientId = Studio.str(client, "ID");
            String refusal = studio.classRefusal(clientId, c, toWaitlist);
            if (refusal == null && toWaitlist && !studio.isFull(c)) {
                refusal = "ClassID: " + c.id + " - The class has room: book it.";
            }
            if (refusal == null) {
                studio.bookClass(clientId, c);
                send(200, "");
            } else {
                error(400, refusal);
            }
        } else {
            error(404, "Not found.");
        }
    }

    private void userGet(JsonObject user, JsonObject client, boolean site, String[] p) throws IOException {
        if (p[2].equals("ratings")) {
            JsonArray mine = new JsonArray();
            for (JsonObject r : studio.ratings) {
                if (r.get("user").equals(user.get("id"))) {
                    mine.add(rating(r));
                }
            }
            send(200, mine);
        } else if (client == null) {
            error(403, "Not a client of this studio.");
        } else if (p[2].equals("billinginfo")) {
            JsonArray items = new JsonArray();
            for (JsonObject card : SalesStandIn.cards(studio, client)) {
                JsonObject item = new JsonObject();
                item.add("id", card.get("billingInfoId"));
                item.add("externalId", card.get("externalId"));
                items.add(item);
            }
            send(200, items);
        } else if (!site) {
            error(404, "Unknown site.");
        } else if (p[2].equals("classes") && p[4].equals("paymentstatus")) {
            ClassInstance c = studio.classes.get(Integer.parseInt(p[3]));
            if (c == null) {
                error(404, "No such class.");
            } else {
                send(200, status(Studio.str(client, "ID"), c));
            }
        } else if (p[2].equals("visits") && p[4].equals("cancellable")) {
            Visit v = visit(Studio.str(client, "ID"), Long.parseLong(p[3]));
            JsonObject answer = new JsonObject();
            answer.addProperty("isCancellable", v == null || v.signedIn || v.lateCancelled || v.start.isBefore(LocalDateTime.now()) ? 0
                    : v.start.isBefore(LocalDateTime.now().plusHours(studio.site.get("cancel_window_hours").getAsInt())) ? 2 : 1);
            send(200, answer);
        } else {
            error(404, "Not found.");
        }
    }

    private void userDelete(JsonObject client, boolean site, String[] p) throws IOException {
        String clientId = client == null ? null : Studio.str(client, "ID");
        if (client == null) {
            error(403, "Not a client of this studio.");
        } else if (p[2].equals("billinginfo")) {
            if (!SalesStandIn.removeCard(studio, client, Long.parseLong(p[3]))) {
                error(404, "No such card.");
            } else {
                send(200, "");
            }
        } else if (!site) {
            error(404, "Unknown site.");
        } else if (p[2].equals("classes")) {
            // the class's id, or the id of the client's visit to it
            Visit v = visit(clientId, Long.parseLong(p[3]));
            if (v == null || v.classId == null || v.lateCancelled) {
                error(404, "The client has no booking of this class.");
            } else if (v.signedIn || v.start.isBefore(LocalDateTime.now())) {
                error(400, "ClassID: " + v.classId + " - The class has started.");
            } else {
                studio.cancelClass(v);
                send(200, "");
            }
        } else if (p[2].equals("waitlist")) {
            WaitlistEntry entry = null;
            for (WaitlistEntry w : studio.waitlist) {
                entry = w.client.equals(clientId) && (w.classId == Long.parseLong(p[3]) || w.id == Long.parseLong(p[3])) ? w : entry;
            }
            if (entry == null) {
                error(404, "The client is not on this waitlist.");
            } else {
                studio.waitlist.remove(entry);
                send(200, "");
            }
        } else {
            error(404, "Not found.");
        }
    }

    /** The client's visit of that id, or to the class of that id. */
    private Visit visit(String clientId, long id) {
        for (Visit v : studio.visits) {
            if (v.client.equals(clientId) && (v.id == id || v.classId != null && v.classId == id)) {
                return v;
            }
        }
        return null;
    }

    private boolean mine(JsonObject user, String id) throws IOException {
        if (user == null) {
            error(401, "Sign in first.");
        } else if (!String.valueOf(user.get("id")).equals(id)) {
            error(403, "Not your account.");
        }
        return user != null && String.valueOf(user.get("id")).equals(id);
    }

    private static boolean isVerified(JsonObject user) {
        return !user.has("verified") || user.get("verified").getAsBoolean();
    }

    private static JsonObject user(JsonObject u) {
        JsonObject user = new JsonObject();
        user.add("id", u.get("id"));
        user.add("username", u.get("username"));
        user.add("firstname", u.get("first_name"));
        user.add("lastname", u.get("last_name"));
        for (String key : PROFILE) {
            user.add(key, u.get(key));
        }
        JsonObject client = Studio.get().clientOf(u.get("id").getAsInt());
        for (String[] names : FROM_CLIENT) {
            if (!u.has(names[0]) && client != null && client.has(names[1])) {
                user.add(names[0], client.get(names[1]));
            }
        }
        user.addProperty("verified", isVerified(u));
        user.addProperty("exchangeUser", false);
        return user;
    }

    // ---- classes and enrollments

    /** The classes (not enrollments) of the schedule in the query's dates, locations and programs; one by classId. */
    private void classes(JsonObject client, Map<String, String> query) throws IOException {
        String clientId = client == null ? "" : Studio.str(client, "ID");
        List<ClassInstance> list = new ArrayList<>();
        for (ClassInstance c : studio.classes.values()) {
            JsonObject program = studio.program(studio.sessionType(studio.description(c)));
            if (query.containsKey("classId") ? query.get("classId").equals(String.valueOf(c.id))
                    : !studio.isEnrollment(c.schedule) && in(query, "locationId", c.schedule.get("location"))
                    && in(query, "programIds", program.get("ID")) && !(c.cancelled && "true".equals(query.get("hideCanceled")))
                    && (!query.containsKey("startDate") || !c.start.isBefore(LocalDateTime.parse(query.get("startDate"))))
                    && (!query.containsKey("endDate") || !c.start.isAfter(LocalDateTime.parse(query.get("endDate"))))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing((ClassInstance c) -> c.start).thenComparing(c -> c.id));
        JsonArray answer = new JsonArray();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int end = Math.min(list.size(), offset + Integer.parseInt(query.getOrDefault("limit", "1000")));
        for (ClassInstance c : list.subList(Math.min(offset, end), end)) {
            JsonObject o = classObject(c.schedule, c.start, c.end, c.id, clientId, List.of(c));
            o.addProperty("cancelled", c.cancelled);
            o.add("status", status(clientId, c));
            o.addProperty("crossRegional", false);
            answer.add(o);
        }
        send(200, answer);
    }

    /** The enrollments with classes from startDate on (to endDate), by location, program and session type. */
    private void enrollments(JsonObject client, Map<String, String> query) throws IOException {
        String clientId = client == null ? "" : Studio.str(client, "ID");
        LocalDate from = query.containsKey("startDate") ? LocalDateTime.parse(query.get("startDate")).toLocalDate() : studio.today;
        JsonArray answer = new JsonArray();
        for (JsonObject s : studio.schedules.values()) {
            JsonObject description = studio.descriptions.get(s.get("description").getAsInt()), type = studio.sessionType(description);
            List<ClassInstance> classes = new ArrayList<>();
            for (ClassInstance c : studio.classesOf(s, from)) {
                if (!query.containsKey("endDate") || !c.start.isAfter(LocalDateTime.parse(query.get("endDate")))) {
                    classes.add(c);
                }
            }
            if (studio.isEnrollment(s) && !classes.isEmpty() && in(query, "locationId", s.get("location"))
                    && in(query, "programIds", type.get("ProgramID")) && in(query, "sessionTypeIds", type.get("ID"))) {
                ClassInstance first = classes.get(0);
                JsonObject o = classObject(s, first.start, classes.get(classes.size() - 1).end, s.get("id").getAsInt(), clientId, classes);
                o.add("classDescriptionId", description.get("ID"));
                boolean enrolled = false;
                for (ClassInstance c : classes) {
                    enrolled |= studio.visitOf(clientId, c.id) != null;
                }
                String refusal = studio.enrollRefusal(clientId, s, from);
                o.add("status", enrolled ? status(2, "Booked") : refusal == null || refusal.contains("no available payments")
                        ? (paid(clientId, first) ? status(1, "Bookable") : status(8, "NeedsPricingOption"))
                        : refusal.contains("capacity") ? status(5, "Full") : status(0, "Unavailable"));
                answer.add(o);
            }
        }
        send(200, answer);
    }

    /** The fields a class and an enrollment share, with the client's visits to the classes. */
    private JsonObject classObject(JsonObject s, LocalDateTime start, LocalDateTime end, int id, String clientId, List<ClassInstance> classes) {
        JsonObject description = studio.descriptions.get(s.get("description").getAsInt());
        JsonObject staff = studio.staff.get(s.get("staff").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("classTypeId", s.get("id"));
        o.add("name", description.get("Name"));
        o.add("description", description.get("Description"));
        o.add("prerequisiteNotes", description.get("Prereq"));
        o.addProperty("startDate", date(start));
        o.addProperty("endDate", date(end));
        o.add("capacity", s.get("capacity"));
        o.addProperty("numberRegistered", studio.booked(classes.get(0)));
        JsonObject teacher = new JsonObject();
        teacher.add("id", staff.get("ID"));
        teacher.addProperty("name", Studio.str(staff, "FirstName") + " " + Studio.str(staff, "LastName"));
        teacher.add("firstName", staff.get("FirstName"));
        teacher.add("lastName", staff.get("LastName"));
        teacher.add("bio", staff.get("Bio"));
        teacher.add("imageUrl", staff.get("ImageURL"));
        o.add("staff", teacher);
        o.add("location", location(studio.locations.get(s.get("location").getAsInt())));
        if (s.has("resource")) {
            JsonObject room = new JsonObject();
            room.add("name", studio.resources.get(s.get("resource").getAsInt()).get("Name"));
            o.add("room", room);
        }
        JsonArray visits = new JsonArray();
        for (ClassInstance c : classes) {
            Visit v = studio.visitOf(clientId, c.id);
            WaitlistEntry w = studio.waitlistEntry(clientId, c.id);
            if (v != null) {
                JsonObject visit = new JsonObject();
                visit.addProperty("id", v.id);
                visit.addProperty("siteVisitId", v.id);
                visit.addProperty("className", v.name);
                visit.addProperty("startTimeString", date(v.start));
                visit.addProperty("endTimeString", date(v.end));
                visit.addProperty("signedIn", v.signedIn);
                visits.add(visit);
            }
            if (w != null) {
                o.addProperty("waitlistID", w.id);
                o.addProperty("waitlistPosition", studio.waitlist.stream().filter(e -> e.classId == c.id).toList().indexOf(w) + 1);
            }
        }
        o.add("visits", visits);
        return o;
    }

    /** The client's status of a class, by the ids of ClassTypeObject. */
    private JsonObject status(String clientId, ClassInstance c) {
        Visit v = studio.visitOf(clientId, c.id);
        boolean paid = paid(clientId, c);
        if (v != null) {
            return v.signedIn ? status(16, "SignedIn") : v.lateCancelled || c.start.isBefore(LocalDateTime.now()) ? status(12, "BookedNoCancel")
                    : c.start.isBefore(LocalDateTime.now().plusHours(studio.site.get("cancel_window_hours").getAsInt()))
                    ? status(14, "BookedLateCancel") : status(2, "Booked");
        } else if (studio.waitlistEntry(clientId, c.id) != null) {
            return status(13, "OnWaitlist");
        } else if (studio.isBookable(c)) {
            return paid ? status(1, "Bookable") : status(8, "NeedsPricingOption");
        } else if (studio.isWaitlistOpen(c)) {
            return paid ? status(6, "Waitlistable") : status(17, "WaitlistableNeedsPricingOption");
        }
        return studio.isFull(c) && !c.cancelled && studio.inBookingWindow(c.start) ? status(5, "Full") : status(0, "Unavailable");
    }

    /** A pricing option of the client pays for the class. */
    private boolean paid(String clientId, ClassInstance c) {
        return studio.usableService(clientId, studio.program(studio.sessionType(studio.description(c))), c.start.toLocalDate()) != null;
    }

    private static JsonObject status(int id, String name) {
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("name", name);
        return status;
    }

    /** The query names no list at that key, or one that holds the value. */
    private static boolean in(Map<String, String> query, String key, JsonElement value) {
        return !query.containsKey(key) || query.get(key).isEmpty() || List.of(query.get(key).split(",")).contains(value.getAsString());
    }

    static String programType(JsonObject program) {
        String type = Studio.str(program, "ScheduleType");
        return type.equals("DropIn") ? "Class" : type;
    }

    private JsonObject location(JsonObject l) {
        JsonObject location = new JsonObject();
        location.add("id", l.get("ID"));
        location.add("siteId", studio.site.get("id"));
        location.add("siteLocationId", l.get("ID"));
        location.add("name", l.get("Name"));
        location.add("studioName", studio.data.getAsJsonObject("owner").get("studio_name"));
        location.addProperty("studioImageUrl", "");
        return location;
    }

    // ---- ratings

    private void ratings(JsonObject user, String method, String[] p, Map<String, String> query, String body) throws IOException {
        JsonObject rating = null;
        for (JsonObject r : studio.ratings) {
            rating = String.valueOf(r.get("id")).equals(p[1]) ? r : rating;
        }
        JsonObject client = user == null ? null : studio.clientOf(user.get("id").getAsInt());
        if (user == null) {
            error(401, "Sign in first.");
        } else if (p[1].equals("-") && method.equals("GET")) {
            List<JsonObject> all = new ArrayList<>(studio.ratings);
            all.sort(Comparator.comparing((JsonObject r) -> Studio.str(r, "created")).reversed());
            int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
            int from = Integer.parseInt(query.getOrDefault("startIndex", "0")) + Integer.parseInt(query.getOrDefault("page", "0")) * size;
            JsonArray page = new JsonArray();
            for (JsonObject r : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
                page.add(rating(r));
            }
            send(200, page);
        } else if (p[1].equals("-") && method.equals("POST")) {
            JsonObject review = json(body);
            Visit visit = client == null || !review.has("visitId") ? null : visit(Studio.str(client, "ID"), review.get("visitId").getAsLong());
            int stars = review.has("rating") ? review.get("rating").getAsInt() : 0;
            boolean rated = false;
            for (JsonObject r : studio.ratings) {
                rated |= visit != null && r.has("visitId") && r.get("visitId").getAsLong() == visit.id;
            }
            if (visit == null || visit.lateCancelled || visit.start.isAfter(LocalDateTime.now())) {
                error(400, "Only a visit that took place can be rated.");
            } else if (stars < 1 || stars > 5) {
                error(400, "A rating is 1 to 5 stars.");
            } else if (rated) {
                error(409, "This visit is rated already.");
            } else {
                JsonObject r = new JsonObject();
                r.addProperty("id", studio.nextId());
                r.add("user", user.get("id"));
                r.addProperty("visitId", visit.id);
                r.addProperty("rating", stars);
                r.add("reviewText", review.get("reviewText"));
                r.addProperty("created", LocalDateTime.now().withNano(0).toString());
                studio.ratings.add(r);
                send(200, "");
            }
        } else if (rating == null) {
            error(404, "No such rating.");
        } else if (method.equals("GET")) {
            if (p[2].equals("relation")) {
                JsonObject relation = new JsonObject();
                relation.addProperty("isOwner", rating.get("user").equals(user.get("id")));
                relation.addProperty("hasReported", rating.has("reports") && rating.getAsJsonArray("reports").contains(user.get("id")));
                send(200, relation);
            } else {
                send(200, rating(rating));
            }
        } else if (p[2].equals("report")) {
            if (!rating.has("reports")) {
                rating.add("reports", new JsonArray());
            }
            if (!rating.getAsJsonArray("reports").contains(user.get("id"))) {
                rating.getAsJsonArray("reports").add(user.get("id"));
            }
            send(200, "");
        } else if (!rating.get("user").equals(user.get("id"))) {
            error(403, "Not your rating.");
        } else {
            studio.ratings.remove(rating);
            send(200, "");
        }
    }

    private JsonObject rating(JsonObject r) {
        JsonObject user = studio.user(r.get("user").getAsInt());
        JsonObject rating = new JsonObject();
        rating.add("id", r.get("id"));
        rating.add("visitId", r.get("visitId"));
        rating.add("rating", r.get("rating"));
        rating.add("reviewText", r.get("reviewText"));
        for (Visit v : studio.visits) {
            if (r.has("visitId") && v.id == r.get("visitId").getAsLong()) {
                rating.addProperty("visitName", v.name);
                JsonObject staff = studio.staff.get(v.staff);
                rating.addProperty("staffName", staff == null ? null : Studio.str(staff, "FirstName") + " " + Studio.str(staff, "LastName"));
            }
        }
        String last = Studio.str(user, "last_name");
        rating.addProperty("userFirstNameLastInitial", Studio.str(user, "first_name") + (last == null || last.isEmpty() ? "" : " " + last.charAt(0) + "."));
        rating.add("userImageUrl", user.has("profileImageUrl") ? user.get("profileImageUrl") : null);
        rating.addProperty("createdDate", date(LocalDateTime.parse(Studio.str(r, "created"))));
        return rating;
    }

    // ---- answers

    private static JsonObject json(String body) {
        JsonElement e = body.isEmpty() ? null : new JsonParser().parse(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String date(LocalDateTime t) {
        return DATE_TIME.format(t.atZone(ZoneId.systemDefault()));
    }

    private void send(int status, Object answer) throws IOException {
        send(exchange, status, "application/json", answer.toString());
    }

    private void error(int status, String message) throws IOException {
        error(status, status, message);
    }

    private void error(int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        error.addProperty("Message", message);
        send(status, error);
    }
}
