/*
 * Reads one service element into a Service object. getRootTagName supplies the wrapper tag, so
 * ServiceRowParser can reuse the same field mapping for Row elements. Prices, tax values and
 * TaxIncluded are doubles, and product, category and type-group IDs are longs. ID and LocationID
 * are kept as text.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ServiceParser extends BaseParser
{
  private static ServiceParser instance = new ServiceParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseService(xmlPullParser);
  }

  public static ListParser<Service> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * Both require calls go through getRootTagName by dynamic dispatch, so a subclass instance
   * checks its own tag at both ends.
   */
  public Service parseService(XmlPullParser parser)
    throws Exception
  {
    parser.require(2, null, getRootTagName());
    Service service = new Service();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      // TaxRate and Tax1 set the rate unconditionally, so whichever appears later wins; for
      // example, TaxRate 0.07 followed by Tax1 0.05 leaves 0.05. A Tax2 to Tax5 element whose
      // condition fails falls through to the final else and is consumed by skipElement. For
      // example, with Tax1 0 and then Tax2 0.05, the rate becomes 0.05, and any later Tax3 to Tax5
      // are skipped.
      if (name.equals("ID"))
        service.setServiceID(readText(parser));
      else if (name.equals("Price"))
        service.setPrice(toDouble(readText(parser)));
      else if (name.equals("OnlinePrice"))
        service.setOnlinePrice(toDouble(readText(parser)));
      else if (name.equals("TaxRate"))
        service.setTaxRate(toDouble(readText(parser)));
      else if (name.equals("Tax1"))
        service.setTaxRate(toDouble(readText(parser)));
      // Tax2..Tax5 are only used while no positive rate has been set yet
      else if ((name.equals("Tax2")) && (service.getTaxRate() <= 0.0D))
        service.setTaxRate(toDouble(readText(parser)));
      else if ((name.equals("Tax3")) && (service.getTaxRate() <= 0.0D))
        service.setTaxRate(toDouble(readText(parser)));
      else if ((name.equals("Tax4")) && (service.getTaxRate() <= 0.0D))
        service.setTaxRate(toDouble(readText(parser)));
      else if ((name.equals("Tax5")) && (service.getTaxRate() <= 0.0D))
        service.setTaxRate(toDouble(readText(parser)));
      else if (name.equals("ProductID"))
        service.setProductID(toLong(readText(parser)));
      else if (name.equals("CategoryID"))
        service.setCategoryID(toLong(readText(parser)));
      else if (name.equals("Name"))
        service.setName(readText(parser));
      else if (name.equals("Count"))
        service.setCount(toInteger(readText(parser)));
      else if (name.equals("Description"))
        service.setDescription(readText(parser));
      else if (name.equals("TypeGroupID"))
        service.setTypeGroupID(toLong(readText(parser)));
      else if (name.equals("TypeGroup"))
        service.setTypeGroup(readText(parser));
      else if (name.equals("TaxIncluded"))
        service.setTaxIncluded(toDouble(readText(parser)));
      else if (name.equals("LocationID"))
        service.setLocationID(readText(parser));
      else
        skipElement(parser);
    }
    parser.require(3, null, getRootTagName());
    return service;
  }

  /**
   * Both require calls read this value; ServiceRowParser overrides it to accept Row.
   */
  protected String getRootTagName()
  {
    return "Service";
  }
}
