/*
 * Reads a Row element into a WaitlistEntry, with one setter per known child. parseWaitlistEntry is
 * entered on the opening Row tag and returns on its closing tag. parse delegates to it, and
 * createParser wraps the shared instance in a ListParser for a sequence of rows. The class offers
 * no getInstance.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.WaitlistEntry;

import org.xmlpull.v1.XmlPullParser;

public class WaitlistEntryParser extends BaseParser
{
  private static WaitlistEntryParser instance = new WaitlistEntryParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseWaitlistEntry(xmlPullParser);
  }

  public static ListParser<WaitlistEntry> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * ID goes through toLong. Position, ClassID, ClassScheduleID, ClassDescriptionID, SessionTypeID,
   * TrainerID and LocationID go through toInteger. ClientID and RSSID stay as text.
   */
  public WaitlistEntry parseWaitlistEntry(XmlPullParser parser)
    throws Exception
  {
    parser.require(2, null, getRootTagName());
    WaitlistEntry res = new WaitlistEntry();

    while (parser.nextTag() == 2) {
      String name = parser.getName();
      // ClassDate, StartTime, EndTime, StartDateTime, EndDateTime and EnrollmentDateForward go
      // through toDate. RequestDateTime and Web are stored as raw text, and Confirmed is the one
      // boolean. An unknown child is skipped whole, which keeps the loop aligned so the next
      // nextTag finds a sibling or the closing Row.
      if (name.equals("ID"))
        res.setID(toLong(readText(parser)));
      else if (name.equals("Position"))
        res.setPosition(toInteger(readText(parser)));
      else if (name.equals("ClassID"))
        res.setClassID(toInteger(readText(parser)));
      else if (name.equals("ClientID"))
        res.setClientID(readText(parser));
      else if (name.equals("RSSID"))
        res.setRSSID(readText(parser));
      else if (name.equals("FirstName"))
        res.setFirstName(readText(parser));
      else if (name.equals("LastName"))
        res.setLastName(readText(parser));
      else if (name.equals("ClassScheduleID"))
        res.setClassScheduleID(toInteger(readText(parser)));
      else if (name.equals("ClassDescriptionID"))
        res.setClassDescriptionID(toInteger(readText(parser)));
      else if (name.equals("ClassName"))
        res.setClassName(readText(parser));
      else if (name.equals("ClassDescription"))
        res.setClassDescription(readText(parser));
      else if (name.equals("SessionTypeID"))
        res.setSessionTypeID(toInteger(readText(parser)));
      else if (name.equals("ClassDate"))
        res.setClassDate(toDate(readText(parser)));
      else if (name.equals("StartTime"))
        res.setStartTime(toDate(readText(parser)));
      else if (name.equals("EndTime"))
        res.setEndTime(toDate(readText(parser)));
      else if (name.equals("StartDateTime"))
        res.setStartDateTime(toDate(readText(parser)));
      else if (name.equals("EndDateTime"))
        res.setEndDateTime(toDate(readText(parser)));
      else if (name.equals("TrainerID"))
        res.setTrainerID(toInteger(readText(parser)));
      else if (name.equals("TrFirstName"))
        res.setTrFirstName(readText(parser));
      else if (name.equals("TrLastName"))
        res.setTrLastName(readText(parser));
      else if (name.equals("Bio"))
        res.setBio(readText(parser));
      else if (name.equals("EnrollmentDateForward"))
        res.setEnrollmentDateForward(toDate(readText(parser)));
      else if (name.equals("RequestDateTime"))
        res.setRequestDateTime(readText(parser));
      else if (name.equals("Web"))
        res.setWeb(readText(parser));
      else if (name.equals("LocationID"))
        res.setLocationID(toInteger(readText(parser)));
      else if (name.equals("LocationName"))
        res.setLocationName(readText(parser));
      else if (name.equals("Confirmed"))
        res.setConfirmed(toBoolean(readText(parser)));
      else
        skipElement(parser);
    }
    // Confirms that the loop ended on this element's own closing tag; afterwards the parser is on
    // that Row end tag, ready for the caller's next nextTag.
    parser.require(3, null, getRootTagName());
    return res;
  }

  /**
   * Both require calls read this value, so a subclass could accept a different wrapper tag by
   * overriding it.
   */
  protected String getRootTagName()
  {
    return "Row";
  }
}
