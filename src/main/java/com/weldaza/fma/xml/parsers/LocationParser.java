/*
 * Turns a Location element into a Location model. parseLocation is the typed entry point, and
 * parse delegates to it for generic callers. getInstance exposes the shared instance so SaleParser
 * and ScheduleItemParser can read a nested Location in place. createParser wraps the same instance
 * in a ListParser for repeated Location elements.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

public class LocationParser extends BaseParser
{
  private static LocationParser instance = new LocationParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseLocation(xmlPullParser);
  }

  public static LocationParser getInstance()
  {
    return instance;
  }

  public static ListParser<Location> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * Enter with the parser on the Location start tag; the method returns with it on the matching
   * end tag, ready for the caller's next nextTag.
   */
  public Location parseLocation(XmlPullParser parser) throws Exception
  {
    parser.require(2, null, getRootTagName());
    Location location = new Location();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      if (name.equals("ID"))
        location.setId(toInteger(readText(parser)));
      else if (name.equals("SiteID"))
        location.setSiteId(toInteger(readText(parser)));
      else if (name.equals("BusinessDescription"))
        location.setBusinessDescription(readText(parser));
      else if (name.equals("FacilitySquareFeet"))
        location.setFacilitySquareFeet(toInteger(readText(parser)));
      else if (name.equals("TreatmentRooms"))
        location.setTreatmentRooms(toInteger(readText(parser)));
      else if (name.equals("HasClasses"))
        location.setHasClasses(toBoolean(readText(parser)));
      else if (name.equals("Name"))
        location.setName(readText(parser));
      else if (name.equals("Address"))
        location.setAddress(readText(parser));
      else if (name.equals("Address2"))
        location.setAddress2(readText(parser));
      else if (name.equals("Phone"))
        location.setPhone(readText(parser));
      else if (name.equals("City"))
        location.setCity(readText(parser));
      else if (name.equals("StateProvCode"))
        location.setStateProvCode(readText(parser));
      else if (name.equals("PostalCode"))
        location.setPostalCode(readText(parser));
      else if (name.equals("Latitude"))
        location.setLatitude(toDouble(readText(parser)));
      else if (name.equals("Longitude"))
        location.setLongitude(toDouble(readText(parser)));
      else if (name.equals("Description"))
        location.setDescription(readText(parser));
      else {
        // Consumes an unlisted child whole, so the loop's next nextTag finds a sibling or the
        // closing Location tag instead of something nested inside.
        skipElement(parser);
      }
    }
    parser.require(3, null, getRootTagName());
    return location;
  }

  /**
   * Nested callers invoke parseLocation on elements named Location, so changing this value would
   * make their opening require throw.
   */
  protected String getRootTagName()
  {
    return "Location";
  }
}
