/*
 * Parses the same SessionType fields as SessionTypeParser but from Row elements, by overriding
 * only getRootTagName.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.SessionType;

public class SessionTypeRowParser extends SessionTypeParser
{
  /**
   * Separate instance, so createParser's ListParser wraps an object whose require calls check for
   * Row.
   */
  private static SessionTypeRowParser instance = new SessionTypeRowParser();

  public static ListParser<SessionType> createParser()
  {
    return new ListParser<>(instance);
  }

  @Override
  protected String getRootTagName()
  {
    return "Row";
  }
}
