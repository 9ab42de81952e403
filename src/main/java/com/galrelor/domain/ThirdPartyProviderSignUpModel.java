package com.galrelor.domain;

/** Sign-up or link with a third party's account, by that party's access token. */
public class ThirdPartyProviderSignUpModel {

    public enum TypeEnum {
        FACEBOOK
    }

    private TypeEnum type;
    private String accessToken;
    private boolean success;

    public ThirdPartyProviderSignUpModel(TypeEnum type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public boolean isSuccess() {
        return success;
    }
}
