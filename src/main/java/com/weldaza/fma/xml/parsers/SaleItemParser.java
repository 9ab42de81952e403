/*
 * Reads a SaleItem element into a SaleItem object. Amounts become doubles, Returned becomes a
 * boolean and Quantity an integer. A nested Sale element is handed to the shared SaleParser, which
 * passes its own Location to LocationParser, so one call can descend three levels of the tree.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.SaleItem;

import org.xmlpull.v1.XmlPullParser;

public class SaleItemParser extends BaseParser
{
  private static SaleItemParser instance = new SaleItemParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseSaleItem(xmlPullParser);
  }

  public static ListParser<SaleItem> createParser()
  {
    return new ListParser<>(instance);
  }

  public SaleItem parseSaleItem(XmlPullParser parser)
    throws Exception
  {
    parser.require(2, null, "SaleItem");
    SaleItem item = new SaleItem();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      // The Sale branch hands over the parser while it is still on the Sale start tag, which is
      // what parseSale's opening require expects. parseSale returns on the Sale end tag, so this
      // loop's next nextTag moves on to the following sibling.
      if (name.equals("Sale"))
        item.setSale(SaleParser.getInstance().parseSale(parser));
      else if (name.equals("Description"))
        item.setDescription(readText(parser));
      else if (name.equals("Price"))
        item.setPrice(toDouble(readText(parser)));
      else if (name.equals("AmountPaid"))
        item.setAmountPaid(toDouble(readText(parser)));
      else if (name.equals("Discount"))
        item.setDiscount(toDouble(readText(parser)));
      else if (name.equals("Tax"))
        item.setTax(toDouble(readText(parser)));
      else if (name.equals("Returned"))
        item.setReturned(toBoolean(readText(parser)));
      else if (name.equals("Quantity"))
        item.setQuantity(toInteger(readText(parser)));
      else
        skipElement(parser);
    }
    parser.require(3, null, "SaleItem");
    return item;
  }
}
