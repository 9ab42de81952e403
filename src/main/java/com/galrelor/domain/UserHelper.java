package com.galrelor.domain;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Copies a profile between the Connect user and the studio's client record. */
public class UserHelper {

    /** The client (a new one if null) with the user's profile fields filled in. */
    public static Client clientFromUser(User user, Client client) {
        Client result = client != null ? client : new Client();
        ClientHelper.updateClient(result, user);
        return result;
    }

    /** A user with the client's profile fields and the given user's id, verification and photo. */
    public static User userFromClient(Client client, User user) {
        String birthday = client.getBirthDate() == null ? null
                : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(client.getBirthDate());
        return new User(user != null ? user.getId() : 0, client.getEmail(), null,
                client.getFirstName(), client.getLastName(), client.getAddressLine1(), client.getCity(),
                client.getState(), client.getCountry(), client.getGender(), birthday, client.getMobilePhone(),
                client.getPostalCode(), user != null && user.isVerified(), user != null && user.isMarketingOptIn(),
                user != null ? user.getProfileImageUrl() : null);
    }
}
