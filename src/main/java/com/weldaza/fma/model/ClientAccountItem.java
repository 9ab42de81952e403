/*
 * Holds what one client account entry needs: a User plus three View.OnClickListener slots for the
 * membership card, client edit and Facebook sync actions. Callers set the values and read them
 * back later; nothing here invokes the listeners, and each getter returns null until its setter
 * has run.
 */
package com.weldaza.fma.model;

import android.view.View;

import com.galrelor.domain.User;

public class ClientAccountItem {
	private View.OnClickListener memberShipCardOnClickListener;
	private View.OnClickListener clientEditOnClickListener;
	private View.OnClickListener syncFacebookOnClickListener;
	private User mboUser;

	public View.OnClickListener getMemberShipCardOnClickListener() {
		return memberShipCardOnClickListener;
	}

	/**
	 * Stores the listener that getMemberShipCardOnClickListener returns, so this setter and that
	 * getter work as a pair despite their differing names.
	 */
	public void setMemberCreditCardOnClickListener(
			View.OnClickListener memberShipCardOnClickListener) {
		this.memberShipCardOnClickListener = memberShipCardOnClickListener;
	}

	public View.OnClickListener getClientEditOnClickListener() {
		return clientEditOnClickListener;
	}

	public void setClientEditOnClickListener(
			View.OnClickListener clientEditOnClickListener) {
		this.clientEditOnClickListener = clientEditOnClickListener;
	}

	public View.OnClickListener getSyncFacebookOnClickListener() {
		return syncFacebookOnClickListener;
	}

	public void setSyncFacebookOnClickListener(View.OnClickListener syncFacebookOnClickListener) {
		this.syncFacebookOnClickListener = syncFacebookOnClickListener;
	}

	public User getMboUser() {
		return mboUser;
	}

	public void setMboUser(User mboUser) {
		this.mboUser = mboUser;
	}

}
