/*
 * Reads one ClientService element into a ClientService model. The ID becomes a long, the three
 * date fields become dates, Current becomes a boolean and the two counters become integers. The
 * nested Program element is handed to ProgramParser, and unknown children are skipped.
 * newListParser wraps the shared instance for reading lists of these elements, as
 * GetClientServicesParser does.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ClientService;

import org.xmlpull.v1.XmlPullParser;

public class ClientServiceParser extends BaseParser {
	private static ClientServiceParser instance = new ClientServiceParser();

	@Override
	public Object parse(XmlPullParser parser) throws Exception {
		return parseClientService(parser);
	}

	public static ListParser<ClientService> newListParser() {
		return new ListParser<ClientService>(instance);
	}

	public ClientService parseClientService(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, "ClientService");
		final ClientService service = new ClientService();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			final String tag = parser.getName();
			if (tag.equals("ID")) {
				// The ID tag fills the clientServiceId property, not a property named id.
				service.setClientServiceId(toLong(readText(parser)));
			} else if (tag.equals("Name")) {
				service.setName(readText(parser));
			} else if (tag.equals("PaymentDate")) {
				service.setPaymentDate(toDate(readText(parser)));
			} else if (tag.equals("ActiveDate")) {
				service.setActiveDate(toDate(readText(parser)));
			} else if (tag.equals("ExpirationDate")) {
				service.setExpirationDate(toDate(readText(parser)));
			} else if (tag.equals("Program")) {
				// ProgramParser consumes the whole Program element, including its closing tag,
				// before the loop asks for the next child.
				service.setProgram(ProgramParser.getInstance().parseProgram(parser));
			} else if (tag.equals("Current")) {
				service.setCurrent(toBoolean(readText(parser)));
			} else if (tag.equals("Count")) {
				service.setCount(toInteger(readText(parser)));
			} else if (tag.equals("Remaining")) {
				service.setRemaining(toInteger(readText(parser)));
			} else {
                skipElement(parser);
            }
		}
		parser.require(XmlPullParser.END_TAG, null, "ClientService");
		return service;
	}

}
