package com.weldaza.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the identity server's OAuth token endpoint, {fma.server.auth}issue/oauth2/token (not the real one):
 * issues anonymous (and guest), password, studio-bound, Facebook and refreshed tokens, keeps which user each stands
 * for, and revokes them (issue/oauth2/revoke). Logging in bound to the studio makes the user the studio's client; a
 * studio client's own login (no user yet) gets a token of that client. A Facebook token is taken as given: it signs in
 * the user it was linked to (REST user/thirdparty). Errors answer {"Message": "{\"error\": code}"}.
 */
class AuthStandIn extends StandIns.Handler {

    @Override
    void serve(HttpExchange exchange, String path) throws IOException {
        String body = body(exchange).trim();
        if (path.equals("issue/oauth2/revoke")) {
            Studio.get().tokens.remove(new JsonParser().parse(body).getAsString());
            send(exchange, 200, "application/json", "");
            return;
        } else if (!path.equals("issue/oauth2/token")) {
            error(exchange, 404, "not_found");
            return;
        }
        Map<String, String> request = jsonFields(body);
        Studio studio = Studio.get();
        Studio.Token token = null;
        switch (request.getOrDefault("grant_type", "client_credentials")) {
            case "client_credentials":
            case "guest":
                token = studio.issue(null, null);
                break;
            case "refresh_token":
                token = studio.refresh(request.get("refresh_token"));
                break;
            case "password":
                JsonObject user = studio.userByLogin(String.valueOf(request.get("username")));
                if (user != null && Studio.str(user, "password").equals(request.get("password"))) {
                    String site = request.get("subscriber_id");
                    if (site != null && site.equals(Studio.str(studio.site, "id")) && studio.clientOf(user.get("id").getAsInt()) == null) {
                        studio.addClient(user);
                    }
                    token = studio.issue(user.get("id").getAsInt(), site == null ? null : Integer.valueOf(site));
                } else if (request.containsKey("subscriber_id") && request.get("subscriber_id").equals(Studio.str(studio.site, "id"))) {
                    for (JsonObject client : studio.clients.values()) {
                        if (!client.has("user") && String.valueOf(request.get("username")).equalsIgnoreCase(Studio.str(client, "Username"))
                                && String.valueOf(request.get("password")).equals(Studio.str(client, "password"))) {
                            token = studio.issue(null, studio.site.get("id").getAsInt());
                            token.client = Studio.str(client, "ID");
                        }
                    }
                }
                break;
            case "facebook":
                for (JsonElement e : studio.data.getAsJsonArray("users")) {
                    if (e.getAsJsonObject().has("facebook") && Studio.str(e.getAsJsonObject(), "facebook").equals(request.get("access_token"))) {
                        token = studio.issue(e.getAsJsonObject().get("id").getAsInt(), null);
                    }
                }
                break;
            default:
                error(exchange, 400, "unsupported_grant_type");
                return;
        }
        if (token == null) {
            error(exchange, 401, "invalid_grant");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token.access);
        answer.addProperty("refresh_token", token.refresh);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", Studio.TOKEN_SECONDS);
        send(exchange, 200, "application/json", answer.toString());
    }

    /** An OAuth error as the gateway in front of the identity server answers it: its JSON as the string "Message". */
    private static void error(HttpExchange exchange, int status, String error) throws IOException {
        JsonObject oauth = new JsonObject(), answer = new JsonObject();
        oauth.addProperty("error", error);
        answer.addProperty("Message", oauth.toString());
        send(exchange, status, "application/json", answer.toString());
    }

    private static Map<String, String> jsonFields(String body) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return map;
    }
}
