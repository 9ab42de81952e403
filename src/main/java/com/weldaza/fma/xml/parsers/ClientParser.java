/*
 * Builds a Client model from a Client element by walking its child elements in document order and
 * routing each known tag to a setter. Flag, date and number fields are converted through the
 * BaseParser helpers. Nested card and home-location elements go to ClientCreditCardParser and
 * HomeLocationParser, which read the whole sub-element and return its model. Unknown children are
 * skipped, so an unexpected child is passed over rather than raising an error. newListParser wraps
 * the shared instance, so lists of Client elements reuse the same per-element routine.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Client;

import org.xmlpull.v1.XmlPullParser;

public class ClientParser extends BaseParser {
	/**
	 * Single shared instance with no per-call fields, so the same object serves getInstance and
	 * every ListParser made by newListParser.
	 */
	private static ClientParser instance = new ClientParser();

	@Override
	public Object parse(XmlPullParser parser) throws Exception {
		return parseClient(parser);
	}

	public static ClientParser getInstance() {
		return instance;
	}

	public static ListParser<Client> newListParser() {
		return new ListParser<Client>(instance);
	}

	/**
	 * Both require checks in parseClient use this name, so a subclass that overrides it changes
	 * which element is accepted at the start and at the end.
	 */
	protected String getElementName() {
		return "Client";
	}

	public Client parseClient(XmlPullParser parser) throws Exception {
		// A null namespace lets the check match a Client tag in any namespace; a parser positioned
		// elsewhere gets an exception here rather than a half-filled model.
		parser.require(XmlPullParser.START_TAG, null, getElementName());
		final Client client = new Client();
		// Children may come in any order, and a repeated tag calls its setter again, so the last
		// occurrence wins.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
            final String tag = parser.getName();
            if (tag.equals("ID")) {
            	client.setId(readText(parser));
            } else if (tag.equals("FirstName")) {
            	client.setFirstName(readText(parser));
            } else if (tag.equals("LastName")) {
              	client.setLastName(readText(parser));
            } else if (tag.equals("Action")) {
              	client.setAction(readText(parser));
            } else if (tag.equals("IsProspect")) {
              	client.setIsProspect(toBoolean(readText(parser)));
            } else if (tag.equals("Messages")) {
            	// Messages holds child elements named string, which are gathered into a list
            	// rather than read as one text value.
            	client.setMessages(readStringList(parser, "string"));
            } else if (tag.equals("MiddleName")) {
              	client.setMiddleName(readText(parser));
            } else if (tag.equals("AddressLine1")) {
              	client.setAddressLine1(readText(parser));
            } else if (tag.equals("AddressLine2")) {
              	client.setAddressLine2(readText(parser));
            } else if (tag.equals("City")) {
              	client.setCity(readText(parser));
            } else if (tag.equals("State")) {
              	client.setState(readText(parser));
            } else if (tag.equals("Country")) {
              	client.setCountry(readText(parser));
            } else if (tag.equals("PostalCode")) {
              	client.setPostalCode(readText(parser));
            } else if (tag.equals("Email")) {
              	client.setEmail(readText(parser));
            } else if (tag.equals("Gender")) {
              	client.setGender(readText(parser));
            } else if (tag.equals("MobilePhone")) {
              	client.setMobilePhone(readText(parser));
            } else if (tag.equals("HomePhone")) {
              	client.setHomePhone(readText(parser));
            } else if (tag.equals("WorkPhone")) {
              	client.setWorkPhone(readText(parser));
            } else if (tag.equals("EmailOptIn")) {
              	client.setEmailOptIn(readText(parser));
            } else if (tag.equals("PhotoURL")) {
              	client.setPhotoURL(readText(parser));
            } else if (tag.equals("Username")) {
              	client.setUsername(readText(parser));
            } else if (tag.equals("Password")) {
              	client.setPassword(readText(parser));
            } else if (tag.equals("ReferredBy")) {
              	client.setReferredBy(readText(parser));
            } else if (tag.equals("BirthDate")) {
              	client.setBirthDate(toDate(readText(parser)));
            } else if (tag.equals("EmergencyContactInfoName")) {
              	client.setEmergencyContactInfoName(readText(parser));
            } else if (tag.equals("EmergencyContactInfoPhone")) {
              	client.setEmergencyContactInfoPhone(readText(parser));
            } else if (tag.equals("EmergencyContactInfoRelationship")) {
              	client.setEmergencyContactInfoRelationship(readText(parser));
            } else if (tag.equals("AccountBalance")) {
              	client.setAccountBalance(toDouble(readText(parser)));
            } else if (tag.equals("ClientCreditCard")) {
              	// The nested parser starts on this START_TAG and finishes on the matching END_TAG,
              	// which leaves the loop's next nextTag call on the following sibling.
              	client.setClientCreditCard(ClientCreditCardParser.getInstance().parseClientCreditCard(parser));
            } else if (tag.equals("Inactive")) {
              	client.setInactive(toBoolean(readText(parser)));
            } else if (tag.equals("HomeLocation")) {
              	client.setHomeLocation(HomeLocationParser.getInstance().parseLocation(parser));
            } else if (tag.equals("LiabilityRelease")) {
              	client.setLiabilityRelease(toBoolean(readText(parser)));
            } else {
                skipElement(parser);
            }
		}
		// Confirms the loop stopped on Client's own closing tag.
		parser.require(XmlPullParser.END_TAG, null, getElementName());
		return client;
	}

}
