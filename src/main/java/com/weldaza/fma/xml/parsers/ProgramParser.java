/*
 * Reads a Program element into a Program object, keeping ID as an integer and Name and
 * ScheduleType as text, and skipping other children whole. One shared instance backs both
 * getInstance and createParser.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Program;

import org.xmlpull.v1.XmlPullParser;

public class ProgramParser extends BaseParser
{
  private static ProgramParser instance = new ProgramParser();

  @Override
  public Object parse(XmlPullParser xmlPullParser)
    throws Exception
  {
    return parseProgram(xmlPullParser);
  }

  public static ProgramParser getInstance()
  {
    return instance;
  }

  public static ListParser<Program> createParser()
  {
    return new ListParser<>(instance);
  }

  /**
   * The tag name is written into both require calls instead of coming from an overridable method,
   * so a subclass cannot change it. The first call throws unless the parser is on the Program
   * start tag, and the second throws unless the loop stopped on its end tag.
   */
  public Program parseProgram(XmlPullParser parser) throws Exception
  {
    parser.require(2, null, "Program");
    Program program = new Program();
    while (parser.nextTag() == 2) {
      String name = parser.getName();
      if (name.equals("ID"))
        program.setId(toInteger(readText(parser)));
      else if (name.equals("Name"))
        program.setName(readText(parser));
      else if (name.equals("ScheduleType"))
        program.setScheduleType(readText(parser));
      else
        skipElement(parser);
    }
    parser.require(3, null, "Program");
    return program;
  }
}
