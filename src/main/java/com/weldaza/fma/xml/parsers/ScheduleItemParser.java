/*
 * Reads a ScheduleItem element into a ScheduleItem object, combining scalar fields with three
 * nested objects from other shared parsers. Staff goes to StaffParser, SessionType to
 * SessionTypeParser and Location to LocationParser. Each nested call is made while the parser is
 * on that child's start tag.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ScheduleItem;

import org.xmlpull.v1.XmlPullParser;

public class ScheduleItemParser extends BaseParser
{
  private static final String TAG = "ax";
  private static ScheduleItemParser instance = new ScheduleItemParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseScheduleItem(xmlPullParser);
  }

  public static ListParser<ScheduleItem> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * ID goes through toInteger, and the start, end and bookable-end times go through toDate. The
   * loop stops at the first end tag that nextTag returns, and the item is returned from there.
   */
  public ScheduleItem parseScheduleItem(XmlPullParser parser)
    throws Exception
  {
    parser.require(2, null, "ScheduleItem");
    ScheduleItem item = new ScheduleItem();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      // SessionTypeParser.getInstance returns the parser whose root tag is SessionType, which
      // matches this branch's element name; a Row-based variant would throw at its opening
      // require.
      if (name.equals("ID"))
        item.setId(toInteger(readText(parser)));
      else if (name.equals("Staff"))
        item.setStaff(StaffParser.getInstance().parseStaff(parser));
      else if (name.equals("SessionType"))
        item.setSessionType(SessionTypeParser.getInstance().parseSessionType(parser));
      else if (name.equals("StartDateTime"))
        item.setStartDateTime(toDate(readText(parser)));
      else if (name.equals("EndDateTime"))
        item.setEndDateTime(toDate(readText(parser)));
      else if (name.equals("BookableEndDateTime"))
        item.setBookableEndDateTime(toDate(readText(parser)));
      else if (name.equals("Location"))
        item.setLocation(LocationParser.getInstance().parseLocation(parser));
      else
        skipElement(parser);
    }
    return item;
  }
}
