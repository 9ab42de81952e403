/*
 * Reuses ServiceParser's field mapping for service data wrapped in Row elements, changing only the
 * root tag name.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Service;

public class ServiceRowParser extends ServiceParser
{
  private static ServiceRowParser instance = new ServiceRowParser();

  /**
   * This static method hides ServiceParser.createParser rather than overriding it, so the class
   * named at the call site decides which instance gets wrapped.
   */
  public static ListParser<Service> createParser()
  {
    return new ListParser<>(instance);
  }

  @Override
  protected String getRootTagName()
  {
    return "Row";
  }
}
