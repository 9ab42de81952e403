/*
 * Reads one ClientCreditCard element from a pull parser into a ClientCreditCard model. It copies
 * seven known child elements as text and skips any other child.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

public class ClientCreditCardParser extends BaseParser {
	/**
	 * Single shared parser; ClientParser reaches it through getInstance to read a card nested
	 * inside a Client element.
	 */
	private static ClientCreditCardParser instance = new ClientCreditCardParser();

	@Override
	public Object parse(XmlPullParser parser) throws Exception {
		return parseClientCreditCard(parser);
	}

	public static ClientCreditCardParser getInstance() {
		return instance;
	}

	public ClientCreditCard parseClientCreditCard(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, "ClientCreditCard");
		final ClientCreditCard card = new ClientCreditCard();
		// nextTag returns START_TAG for each child and END_TAG once the card's own closing tag is
		// reached, which ends the loop. Each branch must consume its child fully, so that the next
		// call lands on a sibling or on that closing tag.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
            final String tag = parser.getName();
            if (tag.equals("CardType")) {
            	card.setCardType(readText(parser));
            } else if (tag.equals("LastFour")) {
            	card.setLastFour(readText(parser));
            } else if (tag.equals("CardHolder")) {
            	card.setCardHolder(readText(parser));
            } else if (tag.equals("ExpMonth")) {
            	card.setExpMonth(readText(parser));
            } else if (tag.equals("ExpYear")) {
            	card.setExpYear(readText(parser));
            } else if (tag.equals("Address")) {
            	card.setAddress(readText(parser));
            } else if (tag.equals("PostalCode")) {
            	card.setPostalCode(readText(parser));
            } else {
                skipElement(parser);
            }
		}
		parser.require(XmlPullParser.END_TAG, null, "ClientCreditCard");
		return card;
	}

}
