/*
 * Fills an AddClientsToEnrollmentsResponse from an AddClientsToEnrollmentsResult element.
 * createResponse supplies the object to fill, and parseField casts it to the concrete type before
 * passing each child name to handleElement. handleElement recognises only Enrollments and reads
 * that whole subtree as a list through ClassScheduleParser.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToEnrollmentsResultParser extends ResponseParser
{
  /**
   * Single shared instance returned by getInstance; the class has no instance fields, so sharing
   * it carries no per-parse state.
   */
  private static AddClientsToEnrollmentsResultParser instance = new AddClientsToEnrollmentsResultParser();

  @Override
  protected boolean parseField(String fieldName, BaseMindBodyResponse response, XmlPullParser parser)
    throws Exception
  {
    return handleElement(fieldName, (AddClientsToEnrollmentsResponse)response, parser);
  }

  @Override
  protected BaseMindBodyResponse createResponse()
  {
    return newResponse();
  }

  public static AddClientsToEnrollmentsResultParser getInstance()
  {
    return instance;
  }

  protected AddClientsToEnrollmentsResponse newResponse()
  {
    return new AddClientsToEnrollmentsResponse();
  }

  /**
   * Returns false for every name except Enrollments, which leaves any other element to the caller.
   */
  protected boolean handleElement(String elementName, AddClientsToEnrollmentsResponse response, XmlPullParser parser)
    throws Exception
  {
    boolean handled = false;
    if (elementName.equals("Enrollments"))
    {
      // Called while the parser is still on the Enrollments start tag, so the list parser sees the
      // element from its opening tag.
      response.setEnrollments(ClassScheduleParser.newListParser().readList(parser));
      handled = true;
    }

    return handled;
  }

  @Override
  public String getRootElementName()
  {
    return "AddClientsToEnrollmentsResult";
  }
}
