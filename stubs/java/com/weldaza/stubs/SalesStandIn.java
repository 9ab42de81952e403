/*
 * Answers one HTTP request at a time by appending "-" segments to the path, so that a missing
 * later segment reads as "-", then checking the bearer token's client and the site id before
 * dispatching to payment methods, catalog feeds or the client's cart. The exchange is kept in a
 * field that serve sets before any reply, and send and error write to it. All other state lives in
 * the shared Studio object from Studio.get(): carts keyed by client ID, feeds keyed by a random
 * UUID, added cards, gift card balances and bought services. Every change to a cart's items,
 * packages or discounts reruns totals. A cart that is not Active answers 409 to anything but GET
 * or DELETE of the cart itself; a GET of a Locked cart runs process, and a DELETE lets the next
 * request start a fresh cart.
 */
package com.weldaza.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.weldaza.stubs.Studio.ClassInstance;
import com.weldaza.stubs.Studio.ClientService;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Sales API, {fma.server.connect}Sales/{siteId}/..., and the Payments API,
 * {fma.server.payments}Connect/{siteId}/PaymentMethods/... (not the real ones), for the client of the bearer token:
 * the cart (made on first use) with items, packages (a contract is paid by a stored card; its signature is kept),
 * promotion codes and payments; checkout, which locks the cart and, when next read, finalizes it (the client gets the
 * pricing options bought, which SOAP GetClientServices and GetClientPurchases list) or fails it when the payments don't
 * cover the total; catalog feeds of
 * stubs/studio.json's services and packages (pending when first read); the client's payment methods (the account, its
 * balance below 0 when the client owes the studio; stored cards, gift cards by number) and the site's payment configuration. No payment passes that its method can't pay.
 */
class SalesStandIn extends StandIns.Handler {
    private Studio studio;
    private HttpExchange exchange;

    @Override
    void serve(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        studio = Studio.get();
        String[] p = (path + "/-/-/-/-").split("/");
        JsonObject client = studio.client(bearer(exchange));
        String method = exchange.getRequestMethod(), body = body(exchange);
        if (client == null) {
            error(401, "Sign in as a client of the studio.");
        } else if (!p[1].equals(String.valueOf(studio.site.get("id")))) {
            error(404, "Unknown site.");
        } else if (p[0].equals("Connect") && p[2].equals("PaymentMethods")) {
            paymentMethods(client, method, p[3], p[4], body);
        } else if (p[0].equals("Sales") && p[2].equals("CatalogFeed")) {
            catalogFeed(client, method, p[3], body);
        } else if (p[0].equals("Sales") && p[2].equals("Carts")) {
            JsonObject cart = studio.carts.computeIfAbsent(Studio.str(client, "ID"), id -> newCart());
            if (p[3].equals("-") && method.equals("GET")) {
                if ("Locked".equals(Studio.str(cart, "state"))) {
                    process(client, cart);
                }
                send(200, cart);
            } else if (p[3].equals("-") && method.equals("DELETE")) {
                studio.carts.remove(Studio.str(client, "ID"));
                send(200, "");
            } else if (!"Active".equals(Studio.str(cart, "state"))) {
                error(409, "The cart is " + Studio.str(cart, "state") + ".");
            } else {
                cart(client, cart, method, p, body);
            }
        } else {
            error(404, "Not found.");
        }
    }

    // ---- the cart

    private JsonObject newCart() {
        JsonObject cart = new JsonObject();
        cart.addProperty("id", "cart" + studio.nextId());
        cart.addProperty("state", "Active");
        for (String list : new String[]{"items", "packages", "discounts", "payments"}) {
            cart.add(list, new JsonArray());
        }
        JsonObject location = new JsonObject();
        location.add("subscriberId", studio.site.get("id"));
        cart.add("location", location);
        totals(cart);
        return cart;
    }

    private void cart(JsonObject client, JsonObject cart, String method, String[] p, String body) throws IOException {
        String route = p[3] + " " + method;
        JsonElement in = body.isEmpty() || body.startsWith("--") ? null : new JsonParser().parse(body);
        if (route.equals("Items POST")) {
            JsonObject service = studio.service(p[4].equals("-") ? Studio.str(in.getAsJsonObject(), "id") : p[4]);
            if (service == null || !offered(client, service)) {
                error(400, "This item is not for sale.");
            } else {
                send(200, addItem(cart, service));
            }
        } else if (route.equals("Packages POST")) {
            JsonObject pack = pack(Studio.str(in.getAsJsonObject().getAsJsonObject("catalogPackage"), "id"));
            if (pack == null) {
                error(400, "This package is not for sale.");
                return;
            }
            JsonObject cartPackage = new JsonObject();
            cartPackage.addProperty("id", "cp" + studio.nextId());
            cartPackage.add("catalogPackage", catalogPackage(pack));
            JsonArray items = new JsonArray();
            for (JsonElement id : pack.getAsJsonArray("services")) {
                items.add(addItem(cart, studio.service(id.getAsString())).get("id"));
            }
            cartPackage.add("cartItems", items);
            cartPackage.add("pricing", cartPackage.getAsJsonObject("catalogPackage").get("pricing"));
            cart.getAsJsonArray("packages").add(cartPackage);
            totals(cart);
            send(200, cartPackage);
        } else if (route.equals("Packages PUT") && p[5].equals("ContractSignature")) {
            JsonObject cartPackage = null;
            for (JsonElement e : cart.getAsJsonArray("packages")) {
                JsonObject cp = e.getAsJsonObject();
                cartPackage = p[4].equals(Studio.str(cp, "id")) || p[4].equals(Studio.str(cp.getAsJsonObject("catalogPackage"), "id")) ? cp : cartPackage;
            }
            if (cartPackage == null || !body.contains("name=\"contract_signature\"")) {
                error(cartPackage == null ? 404 : 400, cartPackage == null ? "No such package in the cart." : "The signature is missing.");
            } else {
                cartPackage.addProperty("signed", true);
                send(200, "");
            }
        } else if (route.equals("Packages PUT") && p[4].equals("-")) {
            JsonObject cartPackage = byId(cart, "packages", Studio.str(in.getAsJsonObject(), "id"));
            JsonElement chosen = in.getAsJsonObject().get("contractPaymentMethod");
            JsonObject card = chosen == null || chosen.isJsonNull() ? null : paymentMethod(client, Studio.str(chosen.getAsJsonObject(), "id"));
            if (cartPackage == null) {
                error(404, "No such package in the cart.");
            } else if (card == null && chosen != null && !chosen.isJsonNull() || card != null && !"CreditCard".equals(Studio.str(card, "type"))) {
                error(400, "A contract is paid by a stored card.");
            } else {
                cartPackage.add("contractPaymentMethod", card);
                send(200, cartPackage);
            }
        } else if (route.equals("Discounts POST") && p[4].equals("Promotions")) {
            String code = in != null && in.isJsonPrimitive() ? in.getAsString() : "";
            JsonObject promotion = null;
            for (JsonElement e : studio.data.getAsJsonArray("promotions")) {
                promotion = code.equalsIgnoreCase(Studio.str(e.getAsJsonObject(), "code")) ? e.getAsJsonObject() : promotion;
            }
            for (JsonElement d : cart.getAsJsonArray("discounts")) {
                promotion = code.equalsIgnoreCase(Studio.str(d.getAsJsonObject(), "code")) ? null : promotion;
            }
            if (promotion == null) {
                error(400, "This promotion code is not valid for this cart.");
                return;
            }
            JsonObject discount = new JsonObject(), catalogDiscount = new JsonObject(), properties = new JsonObject();
            discount.addProperty("id", "d" + studio.nextId());
            properties.add("PromoCode", promotion.get("code"));
            catalogDiscount.add("properties", properties);
            discount.add("catalogDiscountItem", catalogDiscount);
            discount.add("code", promotion.get("code"));
            discount.add("percent", promotion.get("percent"));
            cart.getAsJsonArray("discounts").add(discount);
            totals(cart);
            send(200, discount);
        } else if (route.equals("Discounts DELETE")) {
            remove(cart, "discounts", p[4]);
        } else if (route.equals("Payments POST")) {
            JsonObject paymentMethod = in == null ? null : paymentMethod(client, Studio.str(in.getAsJsonObject(), "id"));
            boolean twice = false;
            for (JsonElement e : cart.getAsJsonArray("payments")) {
                twice |= paymentMethod != null && paymentMethod.get("id").equals(e.getAsJsonObject().getAsJsonObject("paymentMethod").get("id"));
            }
            if (paymentMethod == null || twice) {
                error(400, "This payment method can't pay the cart.");
            } else if ("CreditCard".equals(Studio.str(paymentMethod, "type"))
                    && !studio.site.getAsJsonArray("accepted_card_types").contains(paymentMethod.get("cardType"))) {
                error(400, "The studio does not take " + Studio.str(paymentMethod, "cardType") + " cards.");
            } else {
                JsonObject payment = new JsonObject(), consumption = new JsonObject();
                payment.addProperty("id", "p" + studio.nextId());
                payment.add("paymentMethod", paymentMethod);
                consumption.addProperty("amount", BigDecimal.ZERO);
                payment.add("consumption", consumption);
                cart.getAsJsonArray("payments").add(payment);
                send(200, payment);
            }
        } else if (route.equals("Payments PUT")) {
            JsonObject payment = byId(cart, "payments", Studio.str(in.getAsJsonObject(), "id"));
            JsonObject consumption = in.getAsJsonObject().getAsJsonObject("consumption");
            BigDecimal amount = consumption == null || !consumption.has("amount") ? null : money(consumption.get("amount"));
            JsonObject paymentMethod = payment == null ? null : paymentMethod(client, Studio.str(payment.getAsJsonObject("paymentMethod"), "id"));
            if (payment == null) {
                error(404, "No such payment in the cart.");
            } else if (amount == null || amount.signum() < 0 || paymentMethod == null || amount.compareTo(available(paymentMethod)) > 0) {
                error(400, "The amount is more than this payment method holds.");
            } else {
                payment.getAsJsonObject("consumption").addProperty("amount", amount);
                send(200, payment);
            }
        } else if (route.equals("Payments DELETE")) {
            remove(cart, "payments", p[4]);
        } else if (route.equals("Checkout POST")) {
            JsonElement location = in == null || !in.isJsonObject() ? null : in.getAsJsonObject().get("locationId");
            if (cart.getAsJsonArray("items").size() == 0) {
                error(400, "The cart is empty.");
            } else if (location != null && !studio.locations.containsKey(location.getAsInt())) {
                error(400, "Unknown location.");
            } else {
                cart.addProperty("state", "Locked");
                send(200, "");
            }
        } else {
            error(404, "Not found.");
        }
    }

    private JsonObject addItem(JsonObject cart, JsonObject service) {
        JsonObject item = new JsonObject(), pricing = new JsonObject();
        item.addProperty("id", "ci" + studio.nextId());
        item.add("item", catalogItem(service));
        pricing.add("discounts", new JsonArray());
        item.add("pricing", pricing);
        cart.getAsJsonArray("items").add(item);
        totals(cart);
        return item;
    }

    /** Sets the items' discounts and the totals: items outside packages at their price, packages at their first payment. */
    private void totals(JsonObject cart) {
        Set<String> inPackages = new HashSet<>();
        BigDecimal sub = BigDecimal.ZERO, discount = BigDecimal.ZERO;
        for (JsonElement e : cart.getAsJsonArray("packages")) {
            e.getAsJsonObject().getAsJsonArray("cartItems").forEach(id -> inPackages.add(id.getAsString()));
            sub = sub.add(money(e.getAsJsonObject().getAsJsonObject("pricing").get("autopayPrice")));
        }
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonArray discounts = new JsonArray();
            if (!inPackages.contains(Studio.str(item, "id"))) {
                BigDecimal price = price(item.getAsJsonObject("item"));
                sub = sub.add(price);
                for (JsonElement d : cart.getAsJsonArray("discounts")) {
                    JsonObject off = new JsonObject();
                    BigDecimal amount = price.multiply(money(d.getAsJsonObject().get("percent"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                    off.add("cartDiscountItemId", d.getAsJsonObject().get("id"));
                    off.addProperty("amount", amount);
                    discounts.add(off);
                    discount = discount.add(amount);
                }
            }
            item.getAsJsonObject("pricing").add("discounts", discounts);
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("sub", sub);
        totals.addProperty("discount", discount);
        totals.addProperty("tax", BigDecimal.ZERO);
        totals.addProperty("total", sub.subtract(discount));
        cart.add("totals", totals);
    }

    /** The locked cart's order: finalized when its payments cover the total (they are charged and the client gets the pricing options), else failed. */
    private void process(JsonObject client, JsonObject cart) {
        BigDecimal paid = BigDecimal.ZERO;
        boolean ok = true;
        for (JsonElement e : cart.getAsJsonArray("payments")) {
            BigDecimal amount = money(e.getAsJsonObject().getAsJsonObject("consumption").get("amount"));
            JsonObject method = paymentMethod(client, Studio.str(e.getAsJsonObject().getAsJsonObject("paymentMethod"), "id"));
            ok &= method != null && amount.compareTo(available(method)) <= 0;
            paid = paid.add(amount);
        }
        for (JsonElement e : cart.getAsJsonArray("packages")) {
            JsonElement card = e.getAsJsonObject().get("contractPaymentMethod");
            ok &= card != null && !card.isJsonNull()
                    && paymentMethod(client, Studio.str(card.getAsJsonObject(), "id")) != null;
        }
        ok &= paid.compareTo(money(cart.getAsJsonObject("totals").get("total"))) >= 0;
        cart.addProperty("state", ok ? "Finalized" : "OrderProcessingFailed");
        if (!ok) {
            return;
        }
        for (JsonElement e : cart.getAsJsonArray("payments")) {
            JsonObject method = e.getAsJsonObject().getAsJsonObject("paymentMethod");
            BigDecimal amount = money(e.getAsJsonObject().getAsJsonObject("consumption").get("amount"));
            if ("Account".equals(Studio.str(method, "type"))) {
                client.addProperty("AccountBalance", money(client.get("AccountBalance")).subtract(amount).toPlainString());
            } else if ("GiftCard".equals(Studio.str(method, "type"))) {
                JsonObject giftCard = giftCard(Studio.str(method, "externalId"));
                giftCard.addProperty("balance", money(giftCard.get("balance")).subtract(amount));
            }
        }
        Map<String, BigDecimal> packagePrices = new HashMap<>();
        for (JsonElement e : cart.getAsJsonArray("packages")) {
            packagePrices.put(e.getAsJsonObject().getAsJsonArray("cartItems").get(0).getAsString(),
                    money(e.getAsJsonObject().getAsJsonObject("pricing").get("autopayPrice")));
            e.getAsJsonObject().getAsJsonArray("cartItems").forEach(id -> packagePrices.putIfAbsent(id.getAsString(), BigDecimal.ZERO));
        }
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal price = packagePrices.get(Studio.str(item, "id"));
            if (price == null) {
                price = price(item.getAsJsonObject("item"));
                for (JsonElement d : item.getAsJsonObject("pricing").getAsJsonArray("discounts")) {
                    price = price.subtract(money(d.getAsJsonObject().get("amount")));
                }
            }
            ClientService bought = studio.sell(Studio.str(client, "ID"), studio.service(Studio.str(item.getAsJsonObject("item"), "id")), studio.today);
            bought.paid = price.doubleValue();
        }
    }

    private static JsonObject byId(JsonObject cart, String list, String id) {
        for (JsonElement e : cart.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void remove(JsonObject cart, String list, String id) throws IOException {
        JsonObject entry = byId(cart, list, id);
        if (entry == null) {
            error(404, "Not in the cart.");
        } else {
            cart.getAsJsonArray(list).remove(entry);
            totals(cart);
            send(200, "");
        }
    }

    // ---- the catalog

    private void catalogFeed(JsonObject client, String method, String feedId, String body) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        List<JsonObject> entries = new ArrayList<>();
        if (method.equals("GET")) {
            Studio.Feed feed = studio.feeds.get(feedId);
            JsonObject page = new JsonObject();
            int skip = Integer.parseInt(query.getOrDefault("skip", "0")), top = Integer.parseInt(query.getOrDefault("top", "50"));
            JsonArray items = new JsonArray();
            if (feed == null || feed.expires.isBefore(Instant.now())) {
                error(404, "No such catalog feed.");
                return;
            } else if (!feed.pending) {
                feed.entries.subList(Math.min(skip, feed.entries.size()), Math.min(skip + top, feed.entries.size())).forEach(items::add);
            }
            page.add("items", items);
            page.addProperty("count", feed.pending ? 0 : feed.entries.size());
            page.addProperty("skip", skip);
            page.addProperty("requestPending", feed.pending);
            feed.pending = false;
            send(200, page);
            return;
        } else if (feedId.equals("OData")) {
            for (JsonElement e : studio.data.getAsJsonArray("services")) {
                if (offered(client, e.getAsJsonObject()) && matches(properties(e.getAsJsonObject(), false), query.get("$filter"))) {
                    entries.add(entry("item", catalogItem(e.getAsJsonObject()), properties(e.getAsJsonObject(), false)));
                }
            }
            for (JsonElement e : studio.data.getAsJsonArray("packages")) {
                if (matches(properties(e.getAsJsonObject(), true), query.get("$filter"))) {
                    entries.add(entry("package", catalogPackage(e.getAsJsonObject()), properties(e.getAsJsonObject(), true)));
                }
            }
            // sorted by the last clause first: the sort is stable, so the first clause decides first
            List<String> clauses = new ArrayList<>(List.of(query.getOrDefault("$orderby", "").split(",")));
            Collections.reverse(clauses);
            for (String clause : clauses) {
                String[] words = clause.trim().split(" ");
                Comparator<JsonObject> order = Comparator.comparing(entry -> entry.getAsJsonObject("-sort").get(words[0]).getAsString());
                if (words[0].equals("Price")) {
                    order = Comparator.comparing(entry -> entry.getAsJsonObject("-sort").get("Price").getAsBigDecimal());
                }
                if (!words[0].isEmpty()) {
                    entries.sort(words.length > 1 && words[1].equalsIgnoreCase("desc") ? order.reversed() : order);
                }
            }
        } else {
            Integer program = null;
            if (feedId.equals("ScheduleItem")) {
                String id = String.valueOf(query.get("scheduleItemId"));
                ClassInstance c = id.matches("\\d+") ? studio.classes.get(Integer.valueOf(id)) : null;
                JsonObject schedule = c != null ? c.schedule : id.matches("\\d+") ? studio.schedules.get(Integer.valueOf(id)) : null;
                program = schedule == null ? null : studio.sessionType(studio.descriptions.get(schedule.get("description").getAsInt())).get("ProgramID").getAsInt();
            } else if (feedId.equals("Appointment") && !body.isEmpty()) {
                JsonObject type = studio.sessionTypes.get(new JsonParser().parse(body).getAsJsonObject().get("sessionTypeId").getAsInt());
                program = type == null ? null : type.get("ProgramID").getAsInt();
            }
            if (program == null) {
                error(404, "Nothing to sell for this.");
                return;
            }
            for (JsonElement e : studio.data.getAsJsonArray("services")) {
                if (offered(client, e.getAsJsonObject()) && e.getAsJsonObject().get("program").getAsInt() == program) {
                    entries.add(entry("item", catalogItem(e.getAsJsonObject()), null));
                }
            }
        }
        entries.forEach(entry -> entry.remove("-sort"));
        String id = UUID.randomUUID().toString();
        Studio.Feed feed = new Studio.Feed(entries);
        studio.feeds.put(id, feed);
        JsonObject reference = new JsonObject();
        reference.addProperty("catalogFeedId", id);
        reference.addProperty("expiresIn", 300);
        send(200, reference);
    }

    private static JsonObject entry(String kind, JsonObject value, JsonObject sort) {
        JsonObject entry = new JsonObject();
        entry.add(kind, value);
        entry.add("-sort", sort);
        return entry;
    }

    /** What an OData filter or order can name of a service or package. */
    private JsonObject properties(JsonObject source, boolean isPackage) {
        JsonObject service = isPackage ? studio.service(source.getAsJsonArray("services").get(0).getAsString()) : source;
        JsonObject properties = new JsonObject();
        properties.addProperty("ItemType", isPackage ? "Package" : "Service");
        properties.addProperty("HasContract", isPackage);
        properties.add("ServiceCategoryId", service.get("CategoryID"));
        properties.add("Name", isPackage ? source.get("name") : source.get("Name"));
        properties.add("Price", isPackage ? source.get("autopay_price") : source.get("OnlinePrice"));
        JsonArray locations = new JsonArray();
        studio.locations.keySet().forEach(locations::add);
        properties.add("UsedAtLocationId", locations);
        return properties;
    }

    /** The filter's clauses ("Key eq value" joined by and) all hold; a list property holds a value it contains. */
    private static boolean matches(JsonObject properties, String filter) {
        for (String clause : filter == null ? new String[0] : filter.replaceAll("[()]", "").split("(?i) and ")) {
            String[] pair = clause.trim().split(" eq ");
            JsonElement value = properties.get(pair[0].trim());
            String wanted = pair.length < 2 ? null : pair[1].trim().replaceAll("^'|'$", "");
            if (value == null || wanted == null || !(value.isJsonArray() ? value.toString().matches(".*[\\[,]" + wanted + "[,\\]].*")
                    : value.getAsString().equalsIgnoreCase(wanted))) {
                return false;
            }
        }
        return true;
    }

    /** An intro offer is for clients who have not bought it yet. */
    private boolean offered(JsonObject client, JsonObject service) {
        for (ClientService cs : studio.clientServices) {
            if (cs.service == service && cs.client.equals(Studio.str(client, "ID")) && service.has("intro")) {
                return false;
            }
        }
        return true;
    }

    private JsonObject catalogItem(JsonObject s) {
        JsonObject program = studio.programs.get(s.get("program").getAsInt());
        String type = RestStandIn.programType(program);
        JsonObject item = new JsonObject();
        item.add("id", s.get("ID"));
        item.add("name", s.get("Name"));
        item.addProperty("type", "Service");
        if (!type.equals("Appointment")) {
            item.addProperty("serviceCategoryType", type);
        }
        item.addProperty("programType", type);
        item.addProperty("seriesType", "Count");
        item.addProperty("introOfferType", s.has("intro") ? "FirstTimeClients" : "None");
        item.addProperty("introOffer", s.has("intro"));
        JsonArray templates = new JsonArray();
        templates.add(template("Pricing", "Online", s.get("OnlinePrice").getAsString(), "Retail", s.get("Price").getAsString()));
        templates.add(template("Series", "SessionCount", s.get("Count").getAsString(), "ActivationType", "OnPurchase",
                "DurationValue", s.get("days").getAsString(), "DurationType", "Days"));
        item.add("templates", templates);
        return item;
    }

    private JsonObject catalogPackage(JsonObject pack) {
        JsonObject catalogPackage = new JsonObject(), pricing = new JsonObject(), contract = new JsonObject();
        catalogPackage.add("id", pack.get("id"));
        catalogPackage.add("name", pack.get("name"));
        JsonArray items = new JsonArray();
        pack.getAsJsonArray("services").forEach(id -> items.add(catalogItem(studio.service(id.getAsString()))));
        catalogPackage.add("items", items);
        pricing.addProperty("discountPrice", 0);
        pricing.add("autopayPrice", pack.get("autopay_price"));
        catalogPackage.add("pricing", pricing);
        contract.addProperty("startType", "PurchaseDate");
        contract.addProperty("billingFrequency", 1);
        contract.addProperty("billingFrequencyType", "Month");
        contract.add("totalNumberOfBillingCycles", pack.get("billing_cycles"));
        contract.addProperty("durationDays", pack.get("billing_cycles").getAsInt() * 365 / 12);
        contract.addProperty("autoRenewing", true);
        contract.addProperty("introOfferType", "None");
        catalogPackage.add("contractTemplate", contract);
        return catalogPackage;
    }

    private JsonObject pack(String id) {
        for (JsonElement e : studio.data.getAsJsonArray("packages")) {
            if (Studio.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject template(String name, String... metadata) {
        JsonObject template = new JsonObject();
        template.addProperty("name", name);
        JsonArray list = new JsonArray();
        for (int i = 0; i < metadata.length; i += 2) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", metadata[i]);
            entry.addProperty("value", metadata[i + 1]);
            list.add(entry);
        }
        template.add("metadata", list);
        return template;
    }

    /** The price of a catalog item: its Discount price, else its Online price. */
    private static BigDecimal price(JsonObject item) {
        BigDecimal online = null, discount = null;
        for (JsonElement t : item.getAsJsonArray("templates")) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("metadata")) {
                String key = Studio.str(m.getAsJsonObject(), "key");
                if ("Pricing".equals(Studio.str(t.getAsJsonObject(), "name")) && ("Online".equals(key) || "Discount".equals(key))) {
                    BigDecimal value = money(m.getAsJsonObject().get("value"));
                    online = key.equals("Online") ? value : online;
                    discount = key.equals("Discount") ? value : discount;
                }
            }
        }
        return discount != null ? discount : online;
    }

    // ---- payment methods

    private void paymentMethods(JsonObject client, String method, String kind, String number, String body) throws IOException {
        if (kind.equals("Configuration") && method.equals("GET")) {
            JsonObject configuration = new JsonObject();
            configuration.add("acceptedCardTypes", studio.site.get("accepted_card_types"));
            configuration.addProperty("taxInclusivePricing", false);
            send(200, configuration);
        } else if (kind.equals("Shopping") && method.equals("GET")) {
            JsonArray methods = new JsonArray();
            if (money(client.get("AccountBalance")).signum() != 0) {
                methods.add(paymentMethod(client, "account"));
            }
            cards(studio, client).forEach(methods::add);
            send(200, methods);
        } else if (kind.equals("GiftCard") && method.equals("GET")) {
            JsonObject giftCard = paymentMethod(client, "gift-" + number);
            if (giftCard == null) {
                error(404, "No gift card has this number.");
            } else {
                send(200, giftCard);
            }
        } else if (kind.equals("CreditCard") && method.equals("POST")) {
            JsonObject in = new JsonParser().parse(body).getAsJsonObject();
            String cardNumber = String.valueOf(Studio.str(in, "cardNumber")).replaceAll("[ -]", "");
            String month = String.valueOf(Studio.str(in, "expirationMonth")), year = String.valueOf(Studio.str(in, "expirationYear"));
            String refusal = !cardNumber.matches("\\d{13,19}") || !luhn(cardNumber) ? "The card number is not valid."
                    : !month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{2}|\\d{4}") || expired(month, year) ? "The card has expired."
                    : !String.valueOf(Studio.str(in, "cvv")).matches("\\d{3,4}") ? "The security code is not valid."
                    : Studio.str(in, "cardHolder") == null || Studio.str(in, "cardHolder").isBlank() ? "The card holder's name is required." : null;
            if (refusal != null) {
                error(400, refusal);
                return;
            }
            long billingId = studio.nextId();
            JsonObject card = card(billingId, cardNumber.startsWith("4") ? "Visa" : cardNumber.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                            : cardNumber.matches("3[47].*") ? "AmericanExpress" : cardNumber.matches("6011.*|65.*") ? "Discover" : "Unknown",
                    cardNumber.substring(cardNumber.length() - 4), month, year.length() == 2 ? "20" + year : year);
            studio.cards.computeIfAbsent(Studio.str(client, "ID"), id -> new ArrayList<>()).add(card);
            send(200, card);
        } else {
            error(404, "Not found.");
        }
    }

    /** The client's payment method of that id: "account" (its credit), "gift-{number}" or a stored card; null if none. */
    private JsonObject paymentMethod(JsonObject client, String id) {
        if ("account".equals(id)) {
            JsonObject account = new JsonObject();
            account.addProperty("id", id);
            account.addProperty("type", "Account");
            account.addProperty("balance", money(client.get("AccountBalance")));
            return account;
        } else if (id != null && id.startsWith("gift-")) {
            JsonObject giftCard = giftCard(id.substring(5));
            if (giftCard == null) {
                return null;
            }
            JsonObject method = new JsonObject();
            method.addProperty("id", id);
            method.addProperty("type", "GiftCard");
            method.add("externalId", giftCard.get("number"));
            method.add("balance", giftCard.get("balance"));
            method.add("securePaymentTemplate", template("SecurePayment", "SourceType", "Consumer"));
            return method;
        }
        for (JsonObject card : cards(studio, client)) {
            if (Studio.str(card, "id").equals(id)) {
                return expired(Studio.str(card, "expirationMonth"), Studio.str(card, "expirationYear")) ? null : card;
            }
        }
        return null;
    }

    private JsonObject giftCard(String number) {
        for (JsonElement e : studio.data.getAsJsonArray("gift_cards")) {
            if (Studio.str(e.getAsJsonObject(), "number").equals(number)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** What a payment method can pay: the balance of account credit and gift cards; a card any amount. */
    private static BigDecimal available(JsonObject method) {
        return method.has("balance") ? money(method.get("balance")) : BigDecimal.valueOf(Long.MAX_VALUE);
    }

    /** The client's stored cards: its ClientCreditCard (billing info id = the client id) and those added here. */
    static List<JsonObject> cards(Studio studio, JsonObject client) {
        List<JsonObject> cards = new ArrayList<>();
        JsonObject c = client.getAsJsonObject("ClientCreditCard");
        if (c != null) {
            cards.add(card(Long.parseLong(Studio.str(client, "ID")), Studio.str(c, "CardType"), Studio.str(c, "LastFour"),
                    Studio.str(c, "ExpMonth"), Studio.str(c, "ExpYear")));
        }
        cards.addAll(studio.cards.getOrDefault(Studio.str(client, "ID"), List.of()));
        return cards;
    }

    /** Removes the client's stored card of that billing info id; false if there is none. */
    static boolean removeCard(Studio studio, JsonObject client, long billingId) {
        if (client.has("ClientCreditCard") && Long.parseLong(Studio.str(client, "ID")) == billingId) {
            client.remove("ClientCreditCard");
            return true;
        }
        return studio.cards.getOrDefault(Studio.str(client, "ID"), new ArrayList<>()).removeIf(card -> card.get("billingInfoId").getAsLong() == billingId);
    }

    private static JsonObject card(long billingId, String type, String lastFour, String month, String year) {
        JsonObject card = new JsonObject();
        card.addProperty("id", "card-" + billingId);
        card.addProperty("billingInfoId", billingId);
        card.addProperty("type", "CreditCard");
        card.addProperty("externalId", "ext-" + billingId);
        card.addProperty("cardType", type);
        card.addProperty("cardLastFour", lastFour);
        card.addProperty("expirationMonth", month);
        card.addProperty("expirationYear", year);
        card.add("securePaymentTemplate", template("SecurePayment", "SourceType", "Consumer"));
        return card;
    }

    private static boolean expired(String month, String year) {
        int y = Integer.parseInt(year);
        return YearMonth.of(y < 100 ? 2000 + y : y, Integer.parseInt(month)).isBefore(YearMonth.now());
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static BigDecimal money(JsonElement e) {
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(e.getAsString()).setScale(2, RoundingMode.HALF_UP);
    }

    // ---- answers

    private void send(int status, Object answer) throws IOException {
        send(exchange, status, "application/json", answer.toString());
    }

    private void error(int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", status);
        error.addProperty("Message", message);
        send(status, error);
    }
}
