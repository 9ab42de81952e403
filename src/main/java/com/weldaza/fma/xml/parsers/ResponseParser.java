/*
 * Reads one response element from a pull parser into a response object. It first checks that the
 * parser is on the root start tag, then gets an empty response from the subclass and reads each
 * child element in turn. Status, error and paging fields are set here. Any other tag goes to the
 * subclass's parseField, and the element is skipped when that returns false.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class ResponseParser<T extends BaseMindBodyResponse> extends BaseParser<T>
{
    @Override
    public T parse(XmlPullParser aParser)
        throws Exception
    {
        return parseResponse(aParser);
    }

    public T parseResponse(XmlPullParser aParser)
        throws Exception
    {
        // Precondition: the parser must already be on the root start tag, or require throws.
        aParser.require(XmlPullParser.START_TAG, null, getRootElementName());
        T response = createResponse();
        // The loop ends at the first end tag that nextTag returns, which should be the root's own.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String tag = aParser.getName();
            if (tag.equals("ErrorCode"))
            {
                response.setErrorCode(readText(aParser));
            } else if (tag.equals("Status"))
            {
                response.setStatus(readText(aParser));
            } else if (tag.equals("Message"))
            {
                response.setMessage(readText(aParser));
            } else if (tag.equals("XMLDetail"))
            {
                response.setXmlDetail(readText(aParser));
            } else if (tag.equals("ResultCount"))
            {
                response.setResultCount(toIntOrDefault(readText(aParser), 0));
            } else if (tag.equals("CurrentPageIndex"))
            {
                response.setCurrentPageIndex(toIntOrDefault(readText(aParser), 0));
            } else if (tag.equals("TotalPageCount"))
            {
                response.setTotalPageCount(toIntOrDefault(readText(aParser), 0));
            } else if (!parseField(tag, response, aParser))
            {
                skipElement(aParser);
            }
        }
        // Checks that the loop stopped on the root's closing tag and not on some other end tag.
        aParser.require(XmlPullParser.END_TAG, null, getRootElementName());
        return response;
    }

    /** Handles a response-specific child element; returns false if the tag is not recognised. */
    protected abstract boolean parseField(String name, T response, XmlPullParser parser)
        throws Exception;

    public abstract String getRootElementName();

    protected abstract T createResponse();
}
