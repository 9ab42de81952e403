/*
 * Reads one Row element into a LocationMBOSettings object, with one setter per known child
 * element. parseSettings must be entered with the parser on the opening Row tag (XmlPullParser
 * event 2, START_TAG), and it returns with the parser on the matching closing tag (event 3,
 * END_TAG). parse is the untyped entry point and delegates to parseSettings. createParser wraps
 * the single shared instance in a ListParser for a sequence of rows.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.LocationMBOSettings;

import org.xmlpull.v1.XmlPullParser;

public class LocationMBOSettingsParser extends BaseParser
{
  /**
   * Shared instance with no per-parse state; the class offers no getInstance, so its static route
   * to this object is createParser.
   */
  private static LocationMBOSettingsParser instance = new LocationMBOSettingsParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseSettings(xmlPullParser);
  }

  public static ListParser<LocationMBOSettings> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * require throws unless the current event is a start tag named by getRootTagName. nextTag skips
   * whitespace and returns START_TAG for each child, so the loop visits children in document
   * order. It stops at the first END_TAG, and the final require checks that this tag closes the
   * Row.
   */
  public LocationMBOSettings parseSettings(XmlPullParser parser)
    throws Exception
  {
    parser.require(2, null, getRootTagName());
    LocationMBOSettings settings = new LocationMBOSettings();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      // Each branch must consume its child through that child's closing tag, which is why unknown
      // names go to skipElement; otherwise the next nextTag would land inside the child. Most
      // flags go through toBoolean. UseRegionCurrency alone goes through toInteger. Locale, time
      // zone and country code values are kept as raw text. Names ending in 1 are separate elements
      // with their own setters. A repeated element calls its setter again in document order.
      if (name.equals("AutoEmail"))
        settings.setAutoEmail(toBoolean(readText(parser)));
      else if (name.equals("UseResources"))
        settings.setUseResources(toBoolean(readText(parser)));
      else if (name.equals("UseResourcesAppt"))
        settings.setUseResourcesAppt(toBoolean(readText(parser)));
      else if (name.equals("StudioLocale"))
        settings.setStudioLocale(readText(parser));
      else if (name.equals("TimeZoneOffset"))
        settings.setTimeZoneOffset(readText(parser));
      else if (name.equals("TimeZoneOffsetMin"))
        settings.setTimeZoneOffsetMin(readText(parser));
      else if (name.equals("DisplayTimeOffset"))
        settings.setDisplayTimeOffset(readText(parser));
      else if (name.equals("UseOnlineStore"))
        settings.setUseOnlineStore(toBoolean(readText(parser)));
      else if (name.equals("UseClientPhotos"))
        settings.setUseClientPhotos(toBoolean(readText(parser)));
      else if (name.equals("StudioCountryCode"))
        settings.setStudioCountryCode(readText(parser));
      else if (name.equals("LocationCountryCode"))
        settings.setLocationCountryCode(readText(parser));
      else if (name.equals("UseRegionCurrency"))
        settings.setUseRegionCurrency(toInteger(readText(parser)));
      else if (name.equals("ApptVariableEndTime"))
        settings.setApptVariableEndTime(toBoolean(readText(parser)));
      else if (name.equals("ApptDirectConfirm"))
        settings.setApptDirectConfirm(toBoolean(readText(parser)));
      else if (name.equals("ApptRequireResource"))
        settings.setApptRequireResource(toBoolean(readText(parser)));
      else if (name.equals("ApptEnableSmartBooking"))
        settings.setApptEnableSmartBooking(toBoolean(readText(parser)));
      else if (name.equals("ApptStartByBookTime"))
        settings.setApptStartByBookTime(toBoolean(readText(parser)));
      else if (name.equals("ShowFullTrnName"))
        settings.setShowFullTrnName(toBoolean(readText(parser)));
      else if (name.equals("ShowLiability"))
        settings.setShowLiability(toBoolean(readText(parser)));
      else if (name.equals("AllowSignup"))
        settings.setAllowSignup(toBoolean(readText(parser)));
      else if (name.equals("UseStates"))
        settings.setUseStates(toBoolean(readText(parser)));
      else if (name.equals("UseClientPhotos1"))
        settings.setUseClientPhotos1(toBoolean(readText(parser)));
      else if (name.equals("UseOnlineStore1"))
        settings.setUseOnlineStore1(toBoolean(readText(parser)));
      else if (name.equals("EnableOnlineStore"))
        settings.setEnableOnlineStore(toBoolean(readText(parser)));
      else if (name.equals("EnableFacebookLogin"))
        settings.setEnableFacebookLogin(toBoolean(readText(parser)));
      else if (name.equals("SubsInRed"))
        settings.setSubsInRed(toBoolean(readText(parser)));
      else
        skipElement(parser);
    }
    parser.require(3, null, getRootTagName());
    return settings;
  }

  /**
   * Both require calls in parseSettings read this value, so a subclass could accept a different
   * wrapper tag by overriding it.
   */
  protected String getRootTagName()
  {
    return "Row";
  }
}
