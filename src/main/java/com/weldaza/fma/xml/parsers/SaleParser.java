/*
 * Reads a Sale element into a Sale object. It is used standalone through parse and nested inside
 * SaleItemParser through getInstance.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Sale;

import org.xmlpull.v1.XmlPullParser;

public class SaleParser extends BaseParser
{
  private static SaleParser instance = new SaleParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseSale(xmlPullParser);
  }

  public static SaleParser getInstance()
  {
    return instance;
  }

  /**
   * ID is read with toLong, while the other parsers here read IDs with toInteger. SaleTime,
   * SaleDate and SaleDateTime each go through toDate into separate fields. A nested Location is
   * parsed in place by LocationParser, which consumes it through its end tag.
   */
  public Sale parseSale(XmlPullParser parser) throws Exception
  {
    parser.require(2, null, "Sale");
    Sale sale = new Sale();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      if (name.equals("ID"))
        sale.setSaleId(toLong(readText(parser)));
      else if (name.equals("SaleTime"))
        sale.setSaleTime(toDate(readText(parser)));
      else if (name.equals("SaleDate"))
        sale.setSaleDate(toDate(readText(parser)));
      else if (name.equals("SaleDateTime"))
        sale.setSaleDateTime(toDate(readText(parser)));
      else if (name.equals("Location"))
        sale.setLocation(LocationParser.getInstance().parseLocation(parser));
      else
        skipElement(parser);
    }
    parser.require(3, null, "Sale");
    return sale;
  }
}
