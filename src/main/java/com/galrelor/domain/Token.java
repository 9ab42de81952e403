package com.galrelor.domain;

import com.galrelor.android.util.api.model.token.BaseToken;

/** The session's OAuth token: an anonymous (access) token or a signed-in user's. */
public class Token extends BaseToken {

    public enum TokenState {
        Access,
        User
    }

    private TokenState state;

    public TokenState getState() {
        return state;
    }

    public void setState(TokenState state) {
        this.state = state;
    }
}
