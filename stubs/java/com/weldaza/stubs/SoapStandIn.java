package com.weldaza.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.weldaza.stubs.Studio.Appointment;
import com.weldaza.stubs.Studio.ClassInstance;
import com.weldaza.stubs.Studio.ClientService;
import com.weldaza.stubs.Studio.Visit;
import com.weldaza.stubs.Studio.WaitlistEntry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the studio platform's SOAP API v0.5, {fma.server.soap}0_5/{Class|Client|Site|Staff|Sale|Appointment|
 * Data}Service.asmx (not the real one): answers the actions the app sends from {@link Studio}, for the client of the
 * bearer token (the app sends no client id). The action is the element that holds the body's Request.
 */
class SoapStandIn extends StandIns.Handler {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] DAYS = {"DaySunday", "DayMonday", "DayTuesday", "DayWednesday", "DayThursday", "DayFriday", "DaySaturday"};

    private Studio studio;

    @Override
    void serve(HttpExchange exchange, String path) throws IOException {
        Element request;
        try {
            request = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(body(exchange)))).getElementsByTagName("Request").item(0);
        } catch (Exception e) {
            request = null;
        }
        Studio.Token token = bearer(exchange);
        if (request == null || token == null) {
            send(exchange, request == null ? 400 : 401, "text/plain", request == null ? "No SOAP request" : "Unauthorized");
            return;
        }
        String action = request.getParentNode().getNodeName().replaceFirst(".*:", "");
        studio = Studio.get();
        Reply r = new Reply();
        JsonObject client = studio.client(token);
        if (action.equals("GetClients") && client == null && token.user != null
                && "true".equals(exchange.getRequestHeaders().getFirst("AddUser"))) {
            client = studio.addClient(studio.user(token.user));
        }
        if (client == null && !action.matches("GetClasses|GetClassSchedules|GetEnrollments|GetLocations|GetPrograms|GetResources|GetStaff"
                + "|GetServices|GetBookableItems|GetActiveSessionTimes|GetRequiredClientFields|GetClientReferralTypes"
                + "|SendUserNewPassword|FunctionDataXml|AddOrUpdateClients")) {
            r.fail("InvalidCredentials", "101", "The user is not a client of this studio.");
        } else {
            answer(action, request, client, token, r);
        }
        send(exchange, 200, "text/xml", r.envelope(action));
    }

    private void answer(String action, Element q, JsonObject client, Studio.Token token, Reply r) {
        Xml x = r.x;
        String clientId = client == null ? null : Studio.str(client, "ID");
        switch (action) {
            case "GetClasses":
                x.open("Classes");
                for (ClassInstance c : sorted(studio.classes.values())) {
                    LocalDate day = c.start.toLocalDate();
                    JsonObject description = studio.description(c);
                    if (!day.isBefore(date(q, "StartDateTime")) && !day.isAfter(date(q, "EndDateTime"))
                            && matches(q, "ClassDescriptionIDs", description.get("ID").getAsInt())
                            && matches(q, "LocationIDs", c.schedule.get("location").getAsInt())
                            && matches(q, "ClassIDs", c.id)
                            && matches(q, "ProgramIDs", studio.sessionType(description).get("ProgramID").getAsInt())
                            && !(c.cancelled && "true".equals(text(q, "HideCanceledClasses")))) {
                        openClass(x, c, clientId).close("Class");
                        r.count++;
                    }
                }
                x.close("Classes");
                break;
            case "GetClassSchedules":
                x.open("ClassSchedules");
                for (int id : ints(q, "ClassScheduleIDs")) {
                    if (studio.schedules.containsKey(id)) {
                        schedule(x, studio.schedules.get(id), client, null, null);
                        r.count++;
                    }
                }
                x.close("ClassSchedules");
                break;
            case "GetEnrollments":
                x.open("Enrollments");
                for (JsonObject s : studio.schedules.values()) {
                    List<ClassInstance> classes = studio.classesOf(s, date(q, "StartDate"));
                    JsonObject program = studio.program(studio.sessionType(studio.descriptions.get(s.get("description").getAsInt())));
                    if (studio.isEnrollment(s) && !classes.isEmpty() && !classes.get(0).start.toLocalDate().isAfter(date(q, "EndDate"))
                            && matches(q, "LocationIDs", s.get("location").getAsInt()) && matches(q, "ProgramIDs", program.get("ID").getAsInt())) {
                        schedule(x, s, client, null, null);
                        r.count++;
                    }
                }
                x.close("Enrollments");
                break;
            case "AddClientsToClasses":
                List<Integer> ids = ints(q, "ClassIDs");
                List<String> refusals = new ArrayList<>();
                for (int id : ids) {
                    refusals.add(studio.classRefusal(clientId, studio.classes.get(id), "true".equals(text(q, "Waitlist"))));
                }
                boolean failed = refusals.stream().anyMatch(s -> s != null);
                x.open("Classes");
                for (int i = 0; i < ids.size(); i++) {
                    ClassInstance c = studio.classes.get(ids.get(i));
                    if (c == null) {
                        x.open("Class").el("ID", ids.get(i));
                    } else {
                        if (!failed) {
                            studio.bookClass(clientId, c);
                        }
                        openClass(x, c, clientId);
                    }
                    x.open("Clients");
                    client(x, client, refusals.get(i) != null ? "Failed" : failed ? "None" : "Added", refusals.get(i));
                    x.close("Clients").close("Class");
                }
                x.close("Classes");
                r.count = ids.size();
                if (failed) {
                    r.fail("FailedAction", "102", "The client could not be added to every class.");
                }
                break;
            case "AddClientsToEnrollments":
                LocalDate from = text(q, "EnrollDateForward") == null ? studio.today : date(q, "EnrollDateForward");
                List<Integer> scheduleIds = ints(q, "ClassScheduleIDs");
                List<String> reasons = new ArrayList<>();
                for (int id : scheduleIds) {
                    reasons.add(studio.enrollRefusal(clientId, studio.schedules.get(id), from));
                }
                boolean refused = reasons.stream().anyMatch(s -> s != null);
                x.open("Enrollments");
                for (int i = 0; i < scheduleIds.size(); i++) {
                    JsonObject s = studio.schedules.get(scheduleIds.get(i));
                    if (!refused) {
                        studio.enroll(clientId, s, from);
                    }
                    String done = reasons.get(i) != null ? "Failed" : refused ? "None" : "Added";
                    if (s == null) {
                        x.open("ClassSchedule").el("ID", scheduleIds.get(i)).el("IsAvailable", false).open("Clients");
                        client(x, client, done, reasons.get(i));
                        x.close("Clients").close("ClassSchedule");
                    } else {
                        schedule(x, s, client, done, reasons.get(i));
                    }
                }
                x.close("Enrollments");
                r.count = scheduleIds.size();
                if (refused) {
                    r.fail("FailedAction", "102", "The client could not be enrolled.");
                }
                break;
            case "UpdateClientVisits":
                x.open("Visits");
                for (Element v : children(child(q, "Visits"))) {
                    Visit visit = null;
                    for (Visit mine : studio.visits) {
                        visit = mine.client.equals(clientId) && String.valueOf(mine.id).equals(text(v, "ID")) ? mine : visit;
                    }
                    if (visit == null || visit.lateCancelled) {
                        r.fail("FailedAction", "102", "Visit " + text(v, "ID") + " can't be signed in.");
                    } else {
                        visit.signedIn |= "true".equals(text(v, "SignedIn"));
                        visit(x, visit);
                        r.count++;
                    }
                }
                x.close("Visits");
                break;
            case "GetClientSchedule":
            case "GetClientVisits":
                x.open("Visits");
                List<Visit> visits = new ArrayList<>(studio.visits);
                visits.sort(Comparator.comparing(v -> v.start));
                for (Visit v : visits) {
                    LocalDate day = v.start.toLocalDate();
                    if (v.client.equals(clientId) && !day.isBefore(date(q, "StartDate")) && !day.isAfter(date(q, "EndDate"))
                            && (v.unpaid || !"true".equals(text(q, "UnpaidsOnly")))) {
                        visit(x, v);
                        r.count++;
                    }
                }
                x.close("Visits");
                break;
            case "GetClientServices":
                Set<Integer> programs = new HashSet<>(ints(q, "ProgramIDs"));
                for (int type : ints(q, "SessionTypeIDs")) {
                    programs.add(studio.sessionTypes.get(type).get("ProgramID").getAsInt());
                }
                x.open("ClientServices");
                for (ClientService cs : studio.clientServices) {
                    if (cs.client.equals(clientId) && (programs.isEmpty() || programs.contains(cs.service.get("program").getAsInt()))
                            && (!"true".equals(text(q, "ShowActiveOnly")) || cs.isCurrent(studio.today))) {
                        x.open("ClientService").el("ID", cs.id).el("Name", cs.service.get("Name")).el("PaymentDate", cs.active)
                                .el("ActiveDate", cs.active).el("ExpirationDate", cs.expires).el("Current", cs.isCurrent(studio.today))
                                .el("Count", cs.service.get("Count")).el("Remaining", cs.remaining);
                        program(x, studio.programs.get(cs.service.get("program").getAsInt()));
                        x.close("ClientService");
                        r.count++;
                    }
                }
                x.close("ClientServices");
                break;
            case "GetClients":
                x.open("Clients");
                client(x, client, null, null);
                x.close("Clients");
                r.count = 1;
                break;
            case "AddOrUpdateClients":
                addOrUpdateClient(child(child(q, "Clients"), "Client"), client, token, text(q, "UpdateAction"), r);
                break;
            case "GetRequiredClientFields":
                strings(x, "RequiredClientFields", studio.site.getAsJsonArray("required_fields"));
                break;
            case "GetClientReferralTypes":
                strings(x, "ReferralTypes", studio.site.getAsJsonArray("referral_types"));
                break;
            case "GetClientPurchases":
                x.open("Purchases");
                for (ClientService cs : studio.clientServices) {
                    if (cs.client.equals(clientId) && !cs.active.isBefore(date(q, "StartDate"))) {
                        x.open("SaleItem").open("Sale").el("ID", cs.id).el("SaleDateTime", cs.active).el("SaleDate", cs.active)
                                .el("SaleTime", cs.active);
                        location(x, "Location", studio.locations.get(Studio.integer(client, "HomeLocation", 1)));
                        x.close("Sale").el("Description", cs.service.get("Name")).el("Price", cs.service.get("OnlinePrice"))
                                .el("AmountPaid", cs.paid)
                                .el("Discount", cs.service.get("OnlinePrice").getAsDouble() - cs.paid).el("Tax", 0).el("Returned", false)
                                .el("Quantity", 1).close("SaleItem");
                        r.count++;
                    }
                }
                x.close("Purchases");
                break;
            case "SendUserNewPassword":
                String login = String.valueOf(text(q, "UserEmail"));
                JsonObject user = studio.userByLogin(login);
                String email = user == null ? null : Studio.str(user, "email");
                // or a studio client's own login (no user yet)
                for (JsonObject c : studio.clients.values()) {
                    if (email == null && (login.equalsIgnoreCase(Studio.str(c, "Email")) || login.equalsIgnoreCase(Studio.str(c, "Username")))) {
                        email = Studio.str(c, "Email");
                    }
                }
                if (email == null) {
                    r.fail("InvalidParameters", "103", "No user or client has this e-mail address.");
                } else {
                    studio.passwordResets.add(email);
                }
                break;
            case "GetLocations":
                x.open("Locations");
                for (JsonObject l : studio.locations.values()) {
                    location(x, "Location", l);
                    r.count++;
                }
                x.close("Locations");
                break;
            case "GetPrograms":
                x.open("Programs");
                for (JsonObject p : studio.programs.values()) {
                    program(x, p);
                    r.count++;
                }
                x.close("Programs");
                break;
            case "GetResources":
                x.open("Resources");
                for (JsonObject res : studio.freeResources(ints(q, "SessionTypeIDs").get(0), ints(q, "LocationID"),
                        dateTime(q, "StartDateTime"), dateTime(q, "EndDateTime"))) {
                    x.open("Resource").fields(res).close("Resource");
                    r.count++;
                }
                x.close("Resources");
                break;
            case "GetStaff":
                boolean instructors = q.getTextContent().contains("ClassInstructor");
                x.open("StaffMembers");
                for (JsonObject s : studio.staff.values()) {
                    boolean teaches = false;
                    for (JsonObject schedule : studio.schedules.values()) {
                        teaches |= schedule.get("staff").equals(s.get("ID")) && matches(q, "LocationID", schedule.get("location").getAsInt());
                    }
                    if (teaches || !instructors) {
                        staff(x, s);
                        r.count++;
                    }
                }
                x.close("StaffMembers");
                break;
            case "GetServices":
                services(x, q, r);
                break;
            case "GetBookableItems":
                bookableItems(x, q, r);
                break;
            case "GetActiveSessionTimes":
                x.open("Times");
                for (LocalDateTime t : studio.startTimes(ints(q, "SessionTypeIDs").get(0), ints(q, "LocationIDs"),
                        dateTime(q, "StartTime"), dateTime(q, "EndTime"))) {
                    x.el("dateTime", t);
                    r.count++;
                }
                x.close("Times");
                break;
            case "AddOrUpdateAppointments":
                appointment(child(child(q, "Appointments"), "Appointment"), client, r);
                break;
            case "FunctionDataXml":
                functionData(x, q, client, r);
                break;
            default:
                r.fail("InvalidParameters", "103", "The stand-in does not answer " + action + ".");
        }
    }

    private void addOrUpdateClient(Element in, JsonObject client, Studio.Token token, String updateAction, Reply r) {
        JsonObject user = token.user == null ? null : studio.user(token.user);
        boolean update = "Update".equals(updateAction);
        String refusal = null;
        if (update ? client == null || !Studio.str(client, "ID").equals(text(in, "ID")) : user == null || client != null) {
            refusal = update ? "ID - The client is not the signed-in client." : "The user can't be added as a new client.";
        }
        JsonObject changed = client != null ? client.deepCopy() : new JsonObject();
        if (user != null && client == null) {
            Studio.fillFromUser(changed, user);
        }
        for (Element field : children(in)) {
            String name = field.getTagName();
            if (name.equals("ClientCreditCard")) {
                String number = String.valueOf(text(field, "CardNumber"));
                JsonObject card = new JsonObject();
                card.addProperty("CardType", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "AmericanExpress");
                card.addProperty("LastFour", number.substring(Math.max(0, number.length() - 4)));
                for (String key : new String[]{"CardHolder", "Address", "City", "State", "PostalCode", "ExpMonth", "ExpYear"}) {
                    card.addProperty(key, text(field, key));
                }
                changed.add(name, card);
            } else if (name.equals("HomeLocation")) {
                changed.addProperty(name, Integer.valueOf(text(field, "ID")));
            } else if (!name.equals("ID")) {
                String value = field.getTextContent().trim();
                changed.addProperty(name, value.matches("\\d{4}-\\d\\d-\\d\\d") ? value + "T00:00:00" : value);
            }
        }
        for (JsonElement required : studio.site.getAsJsonArray("required_fields")) {
            String value = Studio.str(changed, required.getAsString());
            if (refusal == null && (value == null || value.isEmpty())) {
                refusal = required.getAsString() + " is required.";
            }
        }
        r.x.open("Clients");
        if (refusal != null) {
            client(r.x, changed, "Failed", refusal);
            r.fail("FailedAction", "102", refusal);
        } else {
            JsonObject saved = update ? client : studio.addClient(user);
            for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
                if (!e.getKey().equals("ID")) {
                    saved.add(e.getKey(), e.getValue());
                }
            }
            client(r.x, saved, update ? "Updated" : "Added", null);
        }
        r.x.close("Clients");
        r.count = 1;
    }

    private void services(Xml x, Element q, Reply r) {
        Set<Integer> programs = new HashSet<>(ints(q, "ProgramIDs"));
        if (text(q, "ClassID") != null) {
            ClassInstance c = studio.classes.get(Integer.valueOf(text(q, "ClassID")));
            programs = Set.of(c == null ? -1 : studio.sessionType(studio.description(c)).get("ProgramID").getAsInt());
        } else if (text(q, "ClassScheduleID") != null) {
            JsonObject s = studio.schedules.get(Integer.valueOf(text(q, "ClassScheduleID")));
            programs = Set.of(s == null ? -1 : studio.sessionType(studio.descriptions.get(s.get("description").getAsInt())).get("ProgramID").getAsInt());
        } else if (!ints(q, "SessionTypeIDs").isEmpty()) {
            programs = new HashSet<>();
            for (int type : ints(q, "SessionTypeIDs")) {
                programs.add(studio.sessionTypes.get(type).get("ProgramID").getAsInt());
            }
        }
        x.open("Services");
        for (JsonElement e : studio.data.getAsJsonArray("services")) {
            if (programs.isEmpty() || programs.contains(e.getAsJsonObject().get("program").getAsInt())) {
                service(x, "Service", e.getAsJsonObject());
                r.count++;
            }
        }
        x.close("Services");
    }

    private void bookableItems(Xml x, Element q, Reply r) {
        int type = ints(q, "SessionTypeIDs").get(0), length = studio.length(studio.sessionTypes.get(type));
        List<Integer> staffIds = ints(q, "StaffIDs");
        x.open("ScheduleItems");
        for (LocalDate day = date(q, "StartDate"); !day.isAfter(date(q, "EndDate")); day = day.plusDays(1)) {
            for (JsonObject h : studio.hoursFor(type, ints(q, "LocationIDs"))) {
                if (!staffIds.isEmpty() && !staffIds.contains(h.get("staff").getAsInt())) {
                    continue;
                }
                for (LocalDateTime[] free : studio.freeTimes(h, day)) {
                    if (!free[0].plusMinutes(length).isAfter(free[1])) {
                        x.open("ScheduleItem").el("ID", ++r.count);
                        staff(x, studio.staff.get(h.get("staff").getAsInt()));
                        sessionType(x, studio.sessionTypes.get(type));
                        x.el("StartDateTime", free[0]).el("EndDateTime", free[1]).el("BookableEndDateTime", free[1].minusMinutes(length));
                        location(x, "Location", studio.locations.get(h.get("location").getAsInt()));
                        x.close("ScheduleItem");
                    }
                }
            }
        }
        x.close("ScheduleItems");
    }

    private void appointment(Element in, JsonObject client, Reply r) {
        String clientId = Studio.str(client, "ID");
        Appointment a;
        String refusal;
        if (child(in, "Execute") != null) {
            a = studio.appointment(Long.parseLong(text(in, "ID")));
            boolean late = "latecancel".equals(text(in, "Execute"));
            refusal = text(in, "Execute").matches("cancel|latecancel") ? studio.cancelRefusal(clientId, a, late)
                    : "Consumer users may not " + text(in, "Execute") + " appointments.";
            if (refusal == null) {
                studio.cancelAppointment(a, late);
            }
        } else {
            int type = Integer.parseInt(text(child(in, "SessionType"), "ID")), location = Integer.parseInt(text(child(in, "Location"), "ID"));
            long staffId = Long.parseLong(text(child(in, "Staff"), "ID"));
            LocalDateTime start = dateTime(in, "StartDateTime");
            refusal = studio.appointmentRefusal(clientId, type, staffId, location, start);
            a = refusal != null ? null : studio.bookAppointment(clientId, type, staffId, location, start, text(in, "Notes"),
                    child(in, "Resources") == null ? null : Integer.valueOf(text(child(in, "Resources"), "ID")));
        }
        r.x.open("Appointments").open("Appointment");
        if (a != null) {
            JsonObject type = studio.sessionTypes.get(a.sessionType);
            r.x.el("ID", a.id).el("Status", a.status).el("StartDateTime", a.start).el("EndDateTime", a.end)
                    .el("StaffRequested", false).el("FirstAppointment", false);
            program(r.x, studio.program(type));
            sessionType(r.x, type);
            location(r.x, "Location", studio.locations.get(a.location));
            staff(r.x, studio.staff.get((int) a.staff));
            client(r.x, client, null, null);
        }
        r.x.el("Action", refusal != null ? "Failed" : child(in, "Execute") != null ? "Updated" : "Booked");
        messages(r.x, refusal);
        r.x.close("Appointment").close("Appointments");
        r.count = 1;
        if (refusal != null) {
            r.fail("FailedAction", "102", refusal);
        }
    }

    private void functionData(Xml x, Element q, JsonObject client, Reply r) {
        Map<String, String> params = new HashMap<>();
        for (Element p : children(child(q, "FunctionParams"))) {
            params.put(text(p, "ParamName"), text(p, "ParamValue"));
        }
        x.open("Results");
        switch (String.valueOf(text(q, "FunctionName"))) {
            case "FitnessMobile_GetClientModeTab":
                for (JsonElement e : studio.site.getAsJsonArray("tabs")) {
                    JsonObject tab = e.getAsJsonObject();
                    x.open("Row").fields(tab);
                    for (String flag : new String[]{"IsReservation", "IsEnrollment", "IsAppointment"}) {
                        x.el(flag, tab.has(flag) ? null : false);
                    }
                    x.close("Row");
                    r.count++;
                }
                break;
            case "FitnessMobile_getSQLSettings":
                x.open("Row").fields(studio.site.getAsJsonObject("sql_settings")).close("Row");
                r.count = 1;
                break;
            case "FitnessMobile_getStudioBillingInfoRequired":
                if (studio.site.get("billing_info_required").getAsBoolean() && client != null && !client.has("ClientCreditCard")) {
                    x.open("Row").el("ID", 1).el("Name", "Missing Billing Info").close("Row");
                    r.count = 1;
                }
                break;
            case "FitnessMobile_GetSessionTypesFilteredID":
                for (JsonObject type : studio.sessionTypes.values()) {
                    if (params.containsValue(type.get("ProgramID").getAsString())) {
                        sessionType(x.open("Row"), type, "Row");
                        r.count++;
                    }
                }
                break;
            case "FitnessMobile_getSQLServicesForClient":
                for (JsonElement e : studio.data.getAsJsonArray("services")) {
                    boolean bought = false;
                    for (ClientService cs : studio.clientServices) {
                        bought |= cs.service == e && cs.client.equals(params.get("@ClientRSSID"));
                    }
                    if (!(bought && e.getAsJsonObject().has("intro"))) {
                        service(x, "Row", e.getAsJsonObject());
                        r.count++;
                    }
                }
                break;
            case "FitnessMobile_GetClientIDWaitList":
                for (WaitlistEntry w : studio.waitlist) {
                    if (w.client.equals(params.get("@ClientRSSID"))) {
                        waitlistRow(x, w);
                        r.count++;
                    }
                }
                break;
            default:
                r.fail("InvalidParameters", "103", "Unknown function " + text(q, "FunctionName") + ".");
        }
        x.close("Results");
    }

    // ---- the entities, as the app's parsers read them

    private Xml openClass(Xml x, ClassInstance c, String clientId) {
        int capacity = c.schedule.get("capacity").getAsInt();
        x.open("Class").el("ClassScheduleID", c.schedule.get("id")).el("MaxCapacity", capacity).el("WebCapacity", capacity)
                .el("TotalBooked", studio.booked(c)).el("TotalBookedWaitlist", studio.waitlisted(c)).el("WebBooked", studio.webBooked(c))
                .el("IsCanceled", c.cancelled).el("ID", c.id).el("IsAvailable", studio.isBookable(c))
                .el("IsWaitlistAvailable", studio.isWaitlistOpen(c)).el("Active", true).el("HideCancel", false).el("Substitute", false)
                .el("IsEnrolled", clientId != null && studio.visitOf(clientId, c.id) != null)
                .el("StartDateTime", c.start).el("EndDateTime", c.end);
        staff(x, studio.staff.get(c.schedule.get("staff").getAsInt()));
        if (c.schedule.has("resource")) {
            x.open("Resource").fields(studio.resources.get(c.schedule.get("resource").getAsInt())).close("Resource");
        }
        location(x, "Location", studio.locations.get(c.schedule.get("location").getAsInt()));
        return description(x, studio.description(c));
    }

    private void schedule(Xml x, JsonObject s, JsonObject client, String action, String message) {
        List<ClassInstance> classes = new ArrayList<>();
        for (ClassInstance c : studio.classes.values()) {
            if (c.schedule == s) {
                classes.add(c);
            }
        }
        ClassInstance first = classes.get(0), last = classes.get(classes.size() - 1);
        x.open("ClassSchedule").el("ID", s.get("id"));
        for (int d = 0; d < 7; d++) {
            x.el(DAYS[d], Studio.str(s, "days").indexOf(d == 0 ? '7' : '0' + d) >= 0);
        }
        x.el("StartTime", first.start).el("EndTime", first.end).el("StartDate", first.start.toLocalDate())
                .el("EndDate", last.start.toLocalDate())
                .el("IsAvailable", studio.isEnrollment(s) ? studio.enrollRefusal(null, s, studio.today) == null
                        : classes.stream().anyMatch(studio::isBookable));
        staff(x, studio.staff.get(s.get("staff").getAsInt()));
        location(x, "Location", studio.locations.get(s.get("location").getAsInt()));
        description(x, studio.descriptions.get(s.get("description").getAsInt()));
        x.open("Classes");
        for (ClassInstance c : classes) {
            openClass(x, c, client == null ? null : Studio.str(client, "ID")).close("Class");
        }
        x.close("Classes");
        if (action != null) {
            client(x.open("Clients"), client, action, message);
            x.close("Clients");
        }
        x.close("ClassSchedule");
    }

    private void visit(Xml x, Visit v) {
        x.open("Visit").el("ID", v.id).el("ClassID", v.classId == null ? 0 : v.classId)
                .el("AppointmentID", v.appointmentId == null ? 0 : v.appointmentId).el("WebSignup", true).el("SignedIn", v.signedIn)
                .el("MakeUp", false).el("LateCancelled", v.lateCancelled).el("Name", v.name)
                .el("StartDateTime", v.start).el("EndDateTime", v.end);
        staff(x, studio.staff.get(v.staff));
        location(x, "Location", studio.locations.get(v.location));
        x.close("Visit");
    }

    private void client(Xml x, JsonObject c, String action, String message) {
        x.open("Client").fields(c, "HomeLocation").el("Inactive", false).el("IsProspect", false).el("Action", action);
        messages(x, message);
        if (c.has("HomeLocation")) {
            location(x, "HomeLocation", studio.locations.get(c.get("HomeLocation").getAsInt()));
        }
        x.close("Client");
    }

    private void location(Xml x, String tag, JsonObject l) {
        x.open(tag).fields(l).el("SiteID", studio.site.get("id")).close(tag);
    }

    private void program(Xml x, JsonObject p) {
        x.open("Program").fields(p).close("Program");
    }

    private void staff(Xml x, JsonObject s) {
        x.open("Staff").fields(s).el("Name", Studio.str(s, "FirstName") + " " + Studio.str(s, "LastName")).close("Staff");
    }

    private void sessionType(Xml x, JsonObject type) {
        sessionType(x.open("SessionType"), type, "SessionType");
    }

    private void sessionType(Xml x, JsonObject type, String tag) {
        x.fields(type).el("ProgramName", studio.program(type).get("Name")).close(tag);
    }

    private Xml description(Xml x, JsonObject d) {
        x.open("ClassDescription").fields(d);
        program(x, studio.program(studio.sessionType(d)));
        sessionType(x, studio.sessionType(d));
        return x.close("ClassDescription");
    }

    private void service(Xml x, String tag, JsonObject s) {
        JsonObject program = studio.programs.get(s.get("program").getAsInt());
        x.open(tag).fields(s).el("TaxRate", 0).el("ProductID", s.get("ID")).el("TypeGroupID", program.get("ID"))
                .el("TypeGroup", program.get("Name")).el("TaxIncluded", 0).close(tag);
    }

    private void waitlistRow(Xml x, WaitlistEntry w) {
        ClassInstance c = studio.classes.get(w.classId);
        JsonObject d = studio.description(c), s = studio.staff.get(c.schedule.get("staff").getAsInt());
        JsonObject client = studio.clients.get(w.client), location = studio.locations.get(c.schedule.get("location").getAsInt());
        int position = 1;
        for (WaitlistEntry other : studio.waitlist.subList(0, studio.waitlist.indexOf(w))) {
            position += other.classId == w.classId ? 1 : 0;
        }
        x.open("Row").el("ID", w.id).el("Position", position).el("ClassID", c.id).el("ClientID", w.client).el("RSSID", w.client)
                .el("FirstName", client.get("FirstName")).el("LastName", client.get("LastName")).el("ClassScheduleID", c.schedule.get("id"))
                .el("ClassDescriptionID", d.get("ID")).el("ClassName", d.get("Name")).el("ClassDescription", d.get("Description"))
                .el("SessionTypeID", d.get("session_type")).el("ClassDate", c.start.toLocalDate()).el("StartTime", c.start)
                .el("EndTime", c.end).el("StartDateTime", c.start).el("EndDateTime", c.end).el("TrainerID", s.get("ID"))
                .el("TrFirstName", s.get("FirstName")).el("TrLastName", s.get("LastName")).el("Bio", s.get("Bio"))
                .el("RequestDateTime", w.requested).el("Web", true).el("LocationID", location.get("ID"))
                .el("LocationName", location.get("Name")).el("Confirmed", false).close("Row");
    }

    private static void messages(Xml x, String message) {
        x.open("Messages");
        if (message != null) {
            x.el("string", message);
        }
        x.close("Messages");
    }

    private static void strings(Xml x, String tag, JsonArray values) {
        x.open(tag);
        for (JsonElement v : values) {
            x.el("string", v);
        }
        x.close(tag);
    }

    private static List<ClassInstance> sorted(Iterable<ClassInstance> classes) {
        List<ClassInstance> list = new ArrayList<>();
        classes.forEach(list::add);
        list.sort(Comparator.comparing((ClassInstance c) -> c.start).thenComparing(c -> c.id));
        return list;
    }

    // ---- reading the request

    private static Element child(Element parent, String name) {
        for (Element e : children(parent)) {
            if (e.getTagName().replaceFirst(".*:", "").equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The trimmed text of the first element of that name within e, or null. */
    private static String text(Element e, String name) {
        Node n = e == null ? null : e.getElementsByTagName(name).item(0);
        return n == null ? null : n.getTextContent().trim();
    }

    /** The numbers in the element of that name (a list of ints, or one number). */
    private static List<Integer> ints(Element e, String name) {
        List<Integer> list = new ArrayList<>();
        Element holder = (Element) e.getElementsByTagName(name).item(0);
        for (Element n : holder == null ? List.<Element>of() : children(holder).isEmpty() ? List.of(holder) : children(holder)) {
            list.add(Integer.valueOf(n.getTextContent().trim()));
        }
        return list;
    }

    /** The element names no list, or one that holds the value. */
    private static boolean matches(Element e, String name, int value) {
        List<Integer> list = ints(e, name);
        return list.isEmpty() || list.contains(value);
    }

    private static LocalDate date(Element e, String name) {
        return LocalDate.parse(text(e, name).substring(0, 10));
    }

    private static LocalDateTime dateTime(Element e, String name) {
        return LocalDateTime.parse(text(e, name));
    }

    /** The answer: the action's result, with status and counts. */
    private static final class Reply {
        final Xml x = new Xml();
        String status = "Success", code = "200", message;
        int count;

        void fail(String status, String code, String message) {
            this.status = status;
            this.code = code;
            this.message = message;
        }

        String envelope(String action) {
            Xml head = new Xml().el("Status", status).el("ErrorCode", code).el("Message", message).el("XMLDetail", "Full")
                    .el("ResultCount", count).el("CurrentPageIndex", 0).el("TotalPageCount", 1);
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><" + action + "Response xmlns=\"http://clients.galrelor.com/api/0_5\"><" + action + "Result>"
                    + head.sb + x.sb + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
        }
    }

    /** Writes XML without whitespace between elements (the app's parsers step with nextTag()). */
    private static final class Xml {
        final StringBuilder sb = new StringBuilder();

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml el(String name, Object value) {
            if (value == null || value instanceof JsonElement && ((JsonElement) value).isJsonNull()) {
                return this;
            }
            String text = value instanceof LocalDateTime ? DATE_TIME.format((LocalDateTime) value)
                    : value instanceof LocalDate ? DATE_TIME.format(((LocalDate) value).atStartOfDay())
                    : value instanceof JsonPrimitive ? ((JsonPrimitive) value).getAsString() : String.valueOf(value);
            sb.append('<').append(name).append('>')
                    .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            return close(name);
        }

        /** The data's own fields of the API (capitalised keys, and isMale), nested objects as elements. */
        Xml fields(JsonObject o, String... skip) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                String key = e.getKey();
                if ((Character.isUpperCase(key.charAt(0)) || key.equals("isMale")) && !List.of(skip).contains(key)) {
                    if (e.getValue().isJsonObject()) {
                        open(key).fields(e.getValue().getAsJsonObject()).close(key);
                    } else {
                        el(key, e.getValue());
                    }
                }
            }
            return this;
        }
    }
}
