/*
 * Minimal response parser for a result element with no fields of its own. The root element name is
 * fixed at construction, and createResponse makes a plain BaseMindBodyResponse. parseField reports
 * every child as unhandled by returning false.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class NamedResponseParser extends ResponseParser<BaseMindBodyResponse>
{
  private String rootTagName;

  public NamedResponseParser(String rootTagName)
  {
    this.rootTagName = rootTagName;
  }

  @Override
  protected boolean parseField(String fieldName, BaseMindBodyResponse response, XmlPullParser parser) throws Exception
  {
    return false;
  }

  @Override
  protected BaseMindBodyResponse createResponse()
  {
    return new BaseMindBodyResponse();
  }

  @Override
  public String getRootElementName()
  {
    return this.rootTagName;
  }
}
