package com.galrelor.domain;

/** Converts a studio client signed in with the token into a Connect user with the password. */
public class EngageUser {
    private final String accessToken;
    private String password;

    public EngageUser(Token token, String password) {
        this.accessToken = token.getAccessToken();
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
