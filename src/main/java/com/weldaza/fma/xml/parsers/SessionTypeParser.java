/*
 * Reads a SessionType element into a SessionType object. getRootTagName supplies the wrapper name,
 * so SessionTypeRowParser can reuse the mapping for Row elements. getInstance exposes the base
 * instance, which ScheduleItemParser uses for nested SessionType elements.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

public class SessionTypeParser extends BaseParser
{
  private static SessionTypeParser instance = new SessionTypeParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseSessionType(xmlPullParser);
  }

  public static SessionTypeParser getInstance()
  {
    return instance;
  }

  public static ListParser<SessionType> createParser()
  {
    return new ListParser<>(instance);
  }

  public SessionType parseSessionType(XmlPullParser parser) throws Exception
  {
    parser.require(2, null, getRootTagName());
    SessionType sessionType = new SessionType();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      // ID, ProgramID and DefaultTimeLength go through toInteger. VTDescription and Description
      // both feed setDescription, so when both are present, the one later in the document is the
      // last value passed.
      if (name.equals("ID"))
        sessionType.setId(toInteger(readText(parser)));
      else if (name.equals("Name"))
        sessionType.setName(readText(parser));
      else if (name.equals("ProgramID"))
        sessionType.setProgramID(toInteger(readText(parser)));
      else if (name.equals("ProgramName"))
        sessionType.setProgramName(readText(parser));
      else if ((name.equals("VTDescription")) || (name.equals("Description")))
        sessionType.setDescription(readText(parser));
      else if (name.equals("DefaultTimeLength"))
        sessionType.setDefaultTimeLength(toInteger(readText(parser)));
      else
        skipElement(parser);
    }
    parser.require(3, null, getRootTagName());
    return sessionType;
  }

  /**
   * Returning SessionType here is what lets ScheduleItemParser's nested call pass the opening
   * require.
   */
  protected String getRootTagName()
  {
    return "SessionType";
  }
}
