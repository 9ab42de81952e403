/*
 * Reads a Resource element into a Resource object, keeping only the integer ID and the Name text;
 * every other child is skipped whole.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Resource;

import org.xmlpull.v1.XmlPullParser;

public class ResourceParser extends BaseParser
{
  private static ResourceParser instance = new ResourceParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseResource(xmlPullParser);
  }

  public static ResourceParser getInstance()
  {
    return instance;
  }

  public static ListParser<Resource> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * Enter on the Resource start tag. The loop reads children until nextTag returns an end tag, and
   * require throws unless that tag closes Resource.
   */
  public Resource parseResource(XmlPullParser parser) throws Exception
  {
    parser.require(2, null, "Resource");
    Resource res = new Resource();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      if (name.equals("ID"))
        res.setId(toInteger(readText(parser)));
      else if (name.equals("Name"))
        res.setName(readText(parser));
      else
        skipElement(parser);
    }
    parser.require(3, null, "Resource");
    return res;
  }
}
