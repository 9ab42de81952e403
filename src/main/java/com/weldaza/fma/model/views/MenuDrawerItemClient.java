/*
 * Menu entry for the signed-in user. Its type is always user, whatever setType stored. It carries
 * a subscriber client, a click handler for the membership card and flags to hide the card or the
 * user photo. The user is read from SessionManager on each call rather than kept in the entry.
 */
package com.weldaza.fma.model.views;

import android.view.View;

import com.weldaza.fma.model.Client;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;

public class MenuDrawerItemClient extends MenuDrawerItem {
    private boolean hideMembershipCard;
    private boolean hideUserPhoto;

    private Client subscriberClient;
    private View.OnClickListener membershipCardOnClickListener;

    /**
     * Not cached, so the result follows whatever SessionManager holds at call time.
     */
    public User getUser(){
        return SessionManager.getUser();
    }

    @Override
    public MenuDrawerItemType getType() {
        // Ignores the inherited type field.
        return MenuDrawerItemType.user;
    }

    public View.OnClickListener getMembershipCardOnClickListener() {
        return membershipCardOnClickListener;
    }

    public void setMembershipCardOnClickListener(View.OnClickListener membershipCardOnClickListener) {
        this.membershipCardOnClickListener = membershipCardOnClickListener;
    }

    public boolean hideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public Client getSubscriberClient() {
        return subscriberClient;
    }

    public void setSubscriberClient(Client subscriberClient) {
        this.subscriberClient = subscriberClient;
    }

    public boolean hideMembershipCard() {
        return hideMembershipCard;
    }

    public void setHideMembershipCard(boolean hideMembershipCard) {
        this.hideMembershipCard = hideMembershipCard;
    }
}
