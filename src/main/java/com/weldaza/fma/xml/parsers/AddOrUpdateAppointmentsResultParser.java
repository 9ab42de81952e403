/*
 * Reads the AddOrUpdateAppointmentsResult element into an AddOrUpdateAppointmentsResponse through
 * the ResponseParser hooks. createResponse supplies the empty response through newResponse, and
 * parseField hands each child tag to readAppointmentsField, which acts only on Appointments: it
 * reads that element as a list of appointments and keeps the first one.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddOrUpdateAppointmentsResultParser extends ResponseParser<AddOrUpdateAppointmentsResponse>
{
    /**
     * One shared instance, handed out by getInstance.
     */
    private static AddOrUpdateAppointmentsResultParser instance = new AddOrUpdateAppointmentsResultParser();

    @Override
    protected boolean parseField(String aTag, AddOrUpdateAppointmentsResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        return readAppointmentsField(aTag, aResponse, aParser);
    }

    @Override
    protected AddOrUpdateAppointmentsResponse createResponse()
    {
        return newResponse();
    }

    public static AddOrUpdateAppointmentsResultParser getInstance()
    {
        return instance;
    }

    protected AddOrUpdateAppointmentsResponse newResponse()
    {
        return new AddOrUpdateAppointmentsResponse();
    }

    protected boolean readAppointmentsField(String aTag, AddOrUpdateAppointmentsResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        // Returns true only for the Appointments tag; any other tag gives false and is left
        // unconsumed here.
        if (aTag.equals("Appointments"))
        {
            List<Appointment> appointments = AppointmentParser.newListParser().readList(aParser);
            // Only the first appointment is stored and any later ones are dropped; an empty list
            // makes get(0) throw IndexOutOfBoundsException.
            aResponse.setAppointment(appointments.get(0));
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public String getRootElementName()
    {
        return "AddOrUpdateAppointmentsResult";
    }

}
