package com.weldaza.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The state behind the stand-in back ends of {@link StandIns} (not a real studio's server): the data of
 * stubs/studio.json (studios, catalogue, weekly timetable, staff hours, users and clients) and what the app changes
 * at run time (tokens, bookings, waitlists, appointments, clients, devices, Perkville points and vouchers, mails sent,
 * ratings, stored cards, carts and catalog feeds).
 * Every handler works on {@link #get()}; {@link StandIns#reset} loads it anew. Dates are local, relative to today.
 */
public class Studio {
    static final int TOKEN_SECONDS = 3600;

    private static volatile Studio current;

    public static Studio get() {
        return current;
    }

    static void load(JsonObject data) {
        current = new Studio(data);
    }

    public final JsonObject data;
    public final JsonObject site;
    public final LocalDate today = LocalDate.now();
    public final Map<Integer, JsonObject> locations, programs, sessionTypes, descriptions, staff, resources, schedules;
    public final Map<Integer, ClassInstance> classes = new LinkedHashMap<>();
    public final Map<String, JsonObject> clients = new LinkedHashMap<>();
    public final List<Visit> visits = new ArrayList<>();
    public final List<WaitlistEntry> waitlist = new ArrayList<>();
    public final List<Appointment> appointments = new ArrayList<>();
    public final List<ClientService> clientServices = new ArrayList<>();
    public final Map<String, Token> tokens = new HashMap<>();
    /** Registered devices: device id to {gym id, client id}. */
    public final Map<String, String[]> devices = new HashMap<>();
    public final List<JsonObject> vouchers = new ArrayList<>();
    public final List<String[]> invites = new ArrayList<>();
    public final List<String> passwordResets = new ArrayList<>();
    /** Mails sent: {address, kind}. */
    public final List<String[]> mails = new ArrayList<>();
    public final List<JsonObject> ratings = new ArrayList<>();
    /** Cards a client stored through the Payments API, by client id (the client's ClientCreditCard is one more). */
    public final Map<String, List<JsonObject>> cards = new HashMap<>();
    /** The client's cart of the Sales API, by client id. */
    public final Map<String, JsonObject> carts = new HashMap<>();
    public final Map<String, Feed> feeds = new HashMap<>();
    private long nextId = 1000;

    Studio(JsonObject data) {
        this.data = data;
        site = data.getAsJsonObject("site");
        locations = byId("locations", "ID");
        programs = byId("programs", "ID");
        sessionTypes = byId("session_types", "ID");
        descriptions = byId("class_descriptions", "ID");
        staff = byId("staff", "ID");
        resources = byId("resources", "ID");
        schedules = byId("schedules", "id");
        for (JsonObject s : schedules.values()) {
            makeClasses(s);
        }
        for (JsonElement e : data.getAsJsonArray("clients")) {
            JsonObject client = e.getAsJsonObject();
            if (client.has("user")) {
                fillFromUser(client, user(client.get("user").getAsInt()));
            }
            String id = str(client, "ID");
            clients.put(id, client);
            for (JsonElement s : client.getAsJsonArray("services")) {
                JsonObject seed = s.getAsJsonObject();
                ClientService cs = sell(id, service(str(seed, "service")), today.minusDays(seed.get("days_ago").getAsInt()));
                cs.remaining -= seed.get("used").getAsInt();
            }
            for (JsonElement v : client.getAsJsonArray("visits")) {
                int schedule = v.getAsJsonArray().get(0).getAsInt(), week = v.getAsJsonArray().get(1).getAsInt();
                for (ClassInstance c : classes.values()) {
                    if (c.schedule == schedules.get(schedule) && week(c.start.toLocalDate()) == week) {
                        Visit visit = visit(id, c.start, c.end, c.schedule);
                        visit.classId = c.id;
                        visit.signedIn = c.start.isBefore(LocalDateTime.now());
                        visit.unpaid = v.getAsJsonArray().size() > 2;
                        visits.add(visit);
                        break;
                    }
                }
            }
        }
        seedRatings();
    }

    /** The seeded ratings: of the visit of a user's client to a class ([schedule, week]). */
    private void seedRatings() {
        for (JsonElement e : data.getAsJsonArray("ratings")) {
            JsonObject seed = e.getAsJsonObject(), rating = seed.deepCopy();
            for (Visit v : visits) {
                ClassInstance c = v.classId == null ? null : classes.get(v.classId);
                if (c != null && v.client.equals(str(clientOf(seed.get("user").getAsInt()), "ID"))
                        && c.schedule.get("id").equals(seed.getAsJsonArray("visit").get(0))
                        && week(c.start.toLocalDate()) == seed.getAsJsonArray("visit").get(1).getAsInt()) {
                    rating.addProperty("visitId", v.id);
                }
            }
            rating.addProperty("id", nextId());
            rating.addProperty("created", LocalDateTime.now().minusDays(seed.get("days_ago").getAsInt()).withNano(0).toString());
            rating.remove("visit");
            ratings.add(rating);
        }
    }

    private Map<Integer, JsonObject> byId(String list, String key) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            map.put(e.getAsJsonObject().get(key).getAsInt(), e.getAsJsonObject());
        }
        return map;
    }

    /** The classes of one timetable entry, from 8 weeks ago to 12 weeks ahead (or its own from/to days). */
    private void makeClasses(JsonObject s) {
        LocalDate from = today.plusDays(integer(s, "from", -56)), to = today.plusDays(integer(s, "to", 84));
        LocalTime at = LocalTime.parse(str(s, "start"));
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (str(s, "days").indexOf('0' + d.getDayOfWeek().getValue()) >= 0) {
                ClassInstance c = new ClassInstance();
                c.id = s.get("id").getAsInt() * 100000 + (int) d.toEpochDay();
                c.schedule = s;
                c.start = d.atTime(at);
                c.end = c.start.plusMinutes(s.get("minutes").getAsInt());
                c.cancelled = contains(s, "cancelled_weeks", week(d));
                classes.put(c.id, c);
            }
        }
    }

    int week(LocalDate d) {
        return (int) Math.floorDiv(d.toEpochDay() - today.toEpochDay(), 7);
    }

    long nextId() {
        return ++nextId;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The list under that key holds the number. */
    static boolean contains(JsonObject o, String list, int value) {
        for (JsonElement e : o.has(list) ? o.getAsJsonArray(list) : new JsonArray()) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    static int integer(JsonObject o, String key, int orElse) {
        return o.has(key) ? o.get(key).getAsInt() : orElse;
    }

    // ---- users, clients and tokens

    public JsonObject user(int id) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose username or e-mail is this login, or null. */
    public JsonObject userByLogin(String login) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equalsIgnoreCase(login) || str(u, "email").equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    /** The studio's client record of a user, or null. */
    public JsonObject clientOf(Integer user) {
        for (JsonObject c : clients.values()) {
            if (user != null && c.has("user") && c.get("user").getAsInt() == user) {
                return c;
            }
        }
        return null;
    }

    /** The client that a token stands for, or null (anonymous token, or the user is no client here). */
    public JsonObject client(Token token) {
        return token == null ? null : token.client != null ? clients.get(token.client) : clientOf(token.user);
    }

    /** Adds a user with the next user id. */
    public JsonObject addUser(String email, String password) {
        int max = 0;
        for (JsonElement e : data.getAsJsonArray("users")) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", max + 1);
        user.addProperty("email", email);
        user.addProperty("username", email);
        user.addProperty("password", password);
        data.getAsJsonArray("users").add(user);
        return user;
    }

    /** Adds a client record for the user (the user joins the studio), with the next client id. */
    public JsonObject addClient(JsonObject user) {
        long max = 100000;
        for (String id : clients.keySet()) {
            max = Math.max(max, Long.parseLong(id));
        }
        JsonObject client = new JsonObject();
        client.addProperty("ID", String.valueOf(max + 1));
        if (user != null) {
            client.addProperty("user", user.get("id").getAsInt());
            fillFromUser(client, user);
        }
        clients.put(str(client, "ID"), client);
        return client;
    }

    static void fillFromUser(JsonObject client, JsonObject user) {
        String[][] names = {{"FirstName", "first_name"}, {"LastName", "last_name"}, {"Email", "email"}, {"Username", "username"}};
        for (String[] n : names) {
            if (!client.has(n[0])) {
                client.addProperty(n[0], str(user, n[1]));
            }
        }
    }

    /** A new access token (and its refresh token) for a user, or for nobody (anonymous); site is the studio it is bound to. */
    public Token issue(Integer user, Integer site) {
        Token token = new Token(user, site);
        tokens.put(token.access, token);
        return token;
    }

    /** The live token with this access code, or null (unknown or expired). */
    public Token token(String access) {
        Token t = access == null ? null : tokens.get(access);
        return t == null || t.expires.isBefore(Instant.now()) ? null : t;
    }

    /** Trades a refresh token for a new token of the same user and studio; null if the refresh token is unknown. */
    public Token refresh(String refreshToken) {
        for (Token t : tokens.values()) {
            if (t.refresh.equals(refreshToken)) {
                tokens.remove(t.access);
                Token fresh = issue(t.user, t.site);
                fresh.client = t.client;
                return fresh;
            }
        }
        return null;
    }

    // ---- classes and enrollments

    public JsonObject description(ClassInstance c) {
        return descriptions.get(c.schedule.get("description").getAsInt());
    }

    public JsonObject sessionType(JsonObject description) {
        return sessionTypes.get(description.get("session_type").getAsInt());
    }

    public JsonObject program(JsonObject sessionType) {
        return programs.get(sessionType.get("ProgramID").getAsInt());
    }

    public boolean isEnrollment(JsonObject schedule) {
        return "Enrollment".equals(str(program(sessionType(descriptions.get(schedule.get("description").getAsInt()))), "ScheduleType"));
    }

    public int booked(ClassInstance c) {
        return integer(c.schedule, "booked", 0) + webBooked(c);
    }

    public int webBooked(ClassInstance c) {
        int n = 0;
        for (Visit v : visits) {
            n += v.classId != null && v.classId == c.id ? 1 : 0;
        }
        return n;
    }

    public int waitlisted(ClassInstance c) {
        int n = 0;
        for (WaitlistEntry w : waitlist) {
            n += w.classId == c.id ? 1 : 0;
        }
        return n;
    }

    public boolean isFull(ClassInstance c) {
        return booked(c) >= c.schedule.get("capacity").getAsInt();
    }

    public boolean isWaitlistOpen(ClassInstance c) {
        return isFull(c) && !c.cancelled && inBookingWindow(c.start) && waitlisted(c) < integer(c.schedule, "waitlist", 0);
    }

    /** Classes start later than now and within the studio's booking window. */
    public boolean inBookingWindow(LocalDateTime start) {
        LocalDateTime now = LocalDateTime.now();
        return start.isAfter(now) && start.isBefore(now.plusDays(site.get("booking_window_days").getAsInt()));
    }

    public boolean isBookable(ClassInstance c) {
        return !c.cancelled && inBookingWindow(c.start) && !isFull(c);
    }

    public Visit visitOf(String client, int classId) {
        for (Visit v : visits) {
            if (v.client.equals(client) && v.classId != null && v.classId == classId) {
                return v;
            }
        }
        return null;
    }

    public WaitlistEntry waitlistEntry(String client, int classId) {
        for (WaitlistEntry w : waitlist) {
            if (w.client.equals(client) && w.classId == classId) {
                return w;
            }
        }
        return null;
    }

    /** The client has a visit (not late-cancelled) that overlaps this time. */
    public boolean isBusy(String client, LocalDateTime start, LocalDateTime end) {
        for (Visit v : visits) {
            if (v.client.equals(client) && !v.lateCancelled && v.start.isBefore(end) && start.isBefore(v.end)) {
                return true;
            }
        }
        return false;
    }

    /** Why the client can't join the class (or its waitlist, when asked and the class is full); null if it can. */
    public String classRefusal(String client, ClassInstance c, boolean toWaitlist) {
        if (c == null) {
            return "The class does not exist.";
        }
        String id = "ClassID: " + c.id;
        if (c.cancelled) {
            return id + " - The class has been cancelled.";
        } else if (waitlistEntry(client, c.id) != null) {
            return "ClassID " + c.id + " in waitlist - Client is already in waitlist.";
        } else if (isBusy(client, c.start, c.end)) {
            return "Client is already booked at this time\n" + id;
        } else if (!inBookingWindow(c.start)) {
            return id + " - Client is outside scheduling window.";
        } else if (isFull(c) && !(toWaitlist && isWaitlistOpen(c))) {
            return id + " - The class is full.";
        }
        return null;
    }

    /** Books the client into the class (classRefusal allowed it): returns the visit, or null when it went on the full class's waitlist. */
    public Visit bookClass(String client, ClassInstance c) {
        if (isFull(c)) {
            waitlist.add(new WaitlistEntry(nextId(), client, c.id));
            return null;
        }
        Visit v = visit(client, c.start, c.end, c.schedule);
        v.classId = c.id;
        pay(v, program(sessionType(description(c))));
        visits.add(v);
        return v;
    }

    /** Cancels a class booking: inside the cancel window it is a late cancel (the visit stays, paid); else the visit goes and its pricing option gets the visit back. */
    public void cancelClass(Visit v) {
        if (v.start.isBefore(LocalDateTime.now().plusHours(site.get("cancel_window_hours").getAsInt()))) {
            v.lateCancelled = true;
        } else {
            visits.remove(v);
            if (v.paidWith != null) {
                v.paidWith.remaining++;
            }
        }
    }

    /** The enrollment's classes still to come, from a date on. */
    public List<ClassInstance> classesOf(JsonObject schedule, LocalDate from) {
        List<ClassInstance> list = new ArrayList<>();
        for (ClassInstance c : classes.values()) {
            if (c.schedule == schedule && c.start.isAfter(LocalDateTime.now()) && !c.start.toLocalDate().isBefore(from)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Why the client can't enroll in the enrollment from that date on; null if it can. */
    public String enrollRefusal(String client, JsonObject schedule, LocalDate from) {
        if (schedule == null || !isEnrollment(schedule)) {
            return "The enrollment does not exist.";
        }
        List<ClassInstance> list = classesOf(schedule, from);
        if (list.isEmpty()) {
            return "ClassID: " + schedule.get("id") + " - Client is outside scheduling window.";
        }
        for (ClassInstance c : list) {
            if (isBusy(client, c.start, c.end)) {
                return "Client is already booked at this time\nClassID: " + c.id;
            }
        }
        for (ClassInstance c : list) {
            if (isFull(c)) {
                return "Class capacity has been reached.\nThe enrollment capacity has been reached.\n";
            }
        }
        // a client (null is nobody: the enrollment's own availability) pays with a pricing option of its program
        ClassInstance first = list.get(0);
        if (client != null && usableService(client, program(sessionType(description(first))), first.start.toLocalDate()) == null) {
            return "ClientID " + client + " has no available payments for ClassID " + first.id;
        }
        return null;
    }

    /** Books the client into each class of the enrollment from that date on. */
    public void enroll(String client, JsonObject schedule, LocalDate from) {
        for (ClassInstance c : classesOf(schedule, from)) {
            bookClass(client, c);
        }
    }

    private Visit visit(String client, LocalDateTime start, LocalDateTime end, JsonObject schedule) {
        Visit v = new Visit();
        v.id = nextId();
        v.client = client;
        v.start = start;
        v.end = end;
        if (schedule != null) {
            v.name = str(descriptions.get(schedule.get("description").getAsInt()), "Name");
            v.staff = schedule.get("staff").getAsInt();
            v.location = schedule.get("location").getAsInt();
        }
        return v;
    }

    // ---- pricing options

    public JsonObject service(String id) {
        for (JsonElement e : data.getAsJsonArray("services")) {
            if (str(e.getAsJsonObject(), "ID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Sells a service to the client: a pricing option active from that day. */
    public ClientService sell(String client, JsonObject service, LocalDate active) {
        ClientService cs = new ClientService();
        cs.id = nextId();
        cs.client = client;
        cs.service = service;
        cs.active = active;
        cs.expires = active.plusDays(service.get("days").getAsInt());
        cs.remaining = service.get("Count").getAsInt();
        cs.paid = service.get("OnlinePrice").getAsDouble();
        clientServices.add(cs);
        return cs;
    }

    /** The client's pricing option that pays for a visit of the program on that day (the one expiring first), or null. */
    public ClientService usableService(String client, JsonObject program, LocalDate day) {
        ClientService best = null;
        for (ClientService cs : clientServices) {
            if (cs.client.equals(client) && cs.service.get("program").getAsInt() == program.get("ID").getAsInt()
                    && cs.remaining > 0 && cs.isCurrent(day) && (best == null || cs.expires.isBefore(best.expires))) {
                best = cs;
            }
        }
        return best;
    }

    private void pay(Visit v, JsonObject program) {
        v.paidWith = usableService(v.client, program, v.start.toLocalDate());
        if (v.paidWith != null) {
            v.paidWith.remaining--;
        } else {
            v.unpaid = true;
        }
    }

    // ---- appointments

    public int length(JsonObject sessionType) {
        return sessionType.get("DefaultTimeLength").getAsInt();
    }

    /** Staff hours that offer the session type (at one of the locations, when given). */
    public List<JsonObject> hoursFor(int sessionType, List<Integer> locations) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("staff_hours")) {
            JsonObject h = e.getAsJsonObject();
            if (contains(h, "session_types", sessionType)
                    && (locations.isEmpty() || locations.contains(h.get("location").getAsInt()))) {
                list.add(h);
            }
        }
        return list;
    }

    /** The free stretches of staff hours on a day: the hours less the time gone by and the appointments booked. */
    public List<LocalDateTime[]> freeTimes(JsonObject hours, LocalDate day) {
        List<LocalDateTime[]> free = new ArrayList<>();
        if (str(hours, "days").indexOf('0' + day.getDayOfWeek().getValue()) < 0) {
            return free;
        }
        LocalDateTime from = day.atTime(LocalTime.parse(str(hours, "from"))), to = day.atTime(LocalTime.parse(str(hours, "to")));
        while (from.isBefore(LocalDateTime.now())) {
            from = from.plusMinutes(site.get("appointment_step_minutes").getAsInt());
        }
        List<Appointment> booked = new ArrayList<>(appointments);
        booked.sort(Comparator.comparing(a -> a.start));
        for (Appointment a : booked) {
            if (a.staff == hours.get("staff").getAsLong() && "Booked".equals(a.status) && a.end.isAfter(from) && a.start.isBefore(to)) {
                if (a.start.isAfter(from)) {
                    free.add(new LocalDateTime[]{from, a.start});
                }
                from = a.end;
            }
        }
        if (from.isBefore(to)) {
            free.add(new LocalDateTime[]{from, to});
        }
        return free;
    }

    /** The times from..to at which the session type can start with some staff member (every appointment step). */
    public TreeSet<LocalDateTime> startTimes(int sessionType, List<Integer> locations, LocalDateTime from, LocalDateTime to) {
        TreeSet<LocalDateTime> times = new TreeSet<>();
        int length = length(sessionTypes.get(sessionType)), step = site.get("appointment_step_minutes").getAsInt();
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (JsonObject h : hoursFor(sessionType, locations)) {
                for (LocalDateTime[] free : freeTimes(h, day)) {
                    for (LocalDateTime t = free[0]; !t.plusMinutes(length).isAfter(free[1]); t = t.plusMinutes(step)) {
                        if (!t.isBefore(from) && !t.isAfter(to)) {
                            times.add(t);
                        }
                    }
                }
            }
        }
        return times;
    }

    /** Why the client can't book the appointment; null if it can. */
    public String appointmentRefusal(String client, int sessionType, long staffId, int location, LocalDateTime start) {
        JsonObject type = sessionTypes.get(sessionType);
        if (type == null || start == null || !fits(type, staffId, location, start)) {
            return "AppointmentScheduleID - The AppointmentScheduleID is required.";
        } else if (isBusy(client, start, start.plusMinutes(length(type)))) {
            return "Client Already booked at this time.";
        } else if (usableService(client, program(type), start.toLocalDate()) == null) {
            return "Client Needs payment for " + str(type, "Name") + ".";
        }
        return null;
    }

    private boolean fits(JsonObject type, long staffId, int location, LocalDateTime start) {
        LocalDateTime end = start.plusMinutes(length(type));
        for (JsonObject h : hoursFor(type.get("ID").getAsInt(), List.of(location))) {
            for (LocalDateTime[] free : h.get("staff").getAsLong() == staffId ? freeTimes(h, start.toLocalDate()) : List.<LocalDateTime[]>of()) {
                if (!start.isBefore(free[0]) && !end.isAfter(free[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Books the appointment (appointmentRefusal allowed it), with its visit. */
    public Appointment bookAppointment(String client, int sessionType, long staffId, int location, LocalDateTime start,
                                       String notes, Integer resource) {
        JsonObject type = sessionTypes.get(sessionType);
        Appointment a = new Appointment();
        a.id = nextId();
        a.client = client;
        a.sessionType = sessionType;
        a.staff = staffId;
        a.location = location;
        a.start = start;
        a.end = start.plusMinutes(length(type));
        a.notes = notes;
        a.resource = resource;
        a.status = "Booked";
        a.visit = visit(client, a.start, a.end, null);
        a.visit.appointmentId = a.id;
        a.visit.name = str(type, "Name");
        a.visit.staff = (int) staffId;
        a.visit.location = location;
        pay(a.visit, program(type));
        visits.add(a.visit);
        appointments.add(a);
        return a;
    }

    public Appointment appointment(long id) {
        for (Appointment a : appointments) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** Why the client can't cancel (or late-cancel) the appointment; null if it can. */
    public String cancelRefusal(String client, Appointment a, boolean late) {
        if (a == null || !a.client.equals(client) || !"Booked".equals(a.status)) {
            return "Appointment has no associated visit.";
        } else if (!late && a.start.isBefore(LocalDateTime.now().plusHours(site.get("cancel_window_hours").getAsInt()))) {
            return "ID " + a.id + ": Appointment is outside of cancelation window.";
        }
        return null;
    }

    /** Cancels the appointment: its visit goes and the pricing option is given back; a late cancel keeps both. */
    public void cancelAppointment(Appointment a, boolean late) {
        a.status = late ? "LateCancelled" : "Cancelled";
        if (late) {
            a.visit.lateCancelled = true;
        } else {
            visits.remove(a.visit);
            if (a.visit.paidWith != null) {
                a.visit.paidWith.remaining++;
            }
        }
    }

    /** Resources of the session type at the location that no booked appointment holds at that time. */
    public List<JsonObject> freeResources(int sessionType, List<Integer> locations, LocalDateTime start, LocalDateTime end) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : resources.values()) {
            boolean free = contains(r, "session_types", sessionType)
                    && (locations.isEmpty() || locations.contains(r.get("location").getAsInt()));
            for (Appointment a : appointments) {
                free &= !("Booked".equals(a.status) && a.resource != null && a.resource == r.get("ID").getAsInt()
                        && a.start.isBefore(end) && start.isBefore(a.end));
            }
            if (free) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- the studio's gyms (app back end)

    public JsonObject gym(String id) {
        for (JsonElement e : data.getAsJsonArray("gyms")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The gym's settings: the common ones with the gym's own over them. */
    public JsonObject settings(JsonObject gym) {
        JsonObject settings = data.getAsJsonObject("settings").deepCopy();
        for (Map.Entry<String, JsonElement> e : gym.getAsJsonObject("settings").entrySet()) {
            settings.add(e.getKey(), e.getValue());
        }
        return settings;
    }

    // ---- the kinds of state

    public static class Token {
        public final String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        public final Integer user, site;
        /** The studio client of a studio login that is no user's. */
        public String client;
        final Instant expires = Instant.now().plusSeconds(TOKEN_SECONDS);

        Token(Integer user, Integer site) {
            this.user = user;
            this.site = site;
        }
    }

    /** A catalog feed of the Sales API: its entries, pending until first asked for. */
    public static class Feed {
        public final List<JsonObject> entries;
        public final Instant expires = Instant.now().plusSeconds(300);
        public boolean pending = true;

        Feed(List<JsonObject> entries) {
            this.entries = entries;
        }
    }

    public static class ClassInstance {
        public int id;
        public JsonObject schedule;
        public LocalDateTime start, end;
        public boolean cancelled;
    }

    public static class Visit {
        public long id;
        public String client, name;
        public Integer classId;
        public Long appointmentId;
        public LocalDateTime start, end;
        public int staff, location;
        public boolean signedIn, lateCancelled, unpaid;
        public ClientService paidWith;
    }

    public static class WaitlistEntry {
        public final long id;
        public final String client;
        public final int classId;
        public final LocalDateTime requested = LocalDateTime.now();

        WaitlistEntry(long id, String client, int classId) {
            this.id = id;
            this.client = client;
            this.classId = classId;
        }
    }

    public static class Appointment {
        public long id, staff;
        public String client, notes, status;
        public int sessionType, location;
        public Integer resource;
        public LocalDateTime start, end;
        public Visit visit;
    }

    public static class ClientService {
        public long id;
        public String client;
        public JsonObject service;
        public LocalDate active, expires;
        public int remaining;
        public double paid;

        public boolean isCurrent(LocalDate day) {
            return !day.isBefore(active) && !day.isAfter(expires);
        }
    }
}
