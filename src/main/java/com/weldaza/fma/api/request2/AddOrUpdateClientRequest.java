/*
 * Builds a SOAP call that writes one Client's data. The constructor wraps the client and a map of
 * fields to clear in a ClientUpdate. buildRequestBody passes it with the session ContactInfo2 to
 * SoapRequests.addOrUpdateClients, and AddOrUpdateClientsResultParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.ClientUpdate;
import com.weldaza.fma.xml.parsers.AddOrUpdateClientsResultParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Map;

public class AddOrUpdateClientRequest extends SoapRequest<ClientUpdate, AddOrUpdateClientResponse> {
    public AddOrUpdateClientRequest(Client client, Map<String, String> fieldsToClear, Response.ErrorListener errorListener, Response.Listener<AddOrUpdateClientResponse> successListener) {
        // fieldsToClear travels inside the ClientUpdate next to the client, so both reach
        // SoapRequests together.
        super("/0_5/ClientService.asmx", new ClientUpdate(client, fieldsToClear), errorListener, successListener);
        // This class passes false to setCheckSuccess, like the other write requests in this
        // package.
        setCheckSuccess(false);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 context, ClientUpdate update) {
        return SoapRequests.addOrUpdateClients(context, update);
    }

    @Override
    protected ResponseParser<AddOrUpdateClientResponse> createParser() {
        return AddOrUpdateClientsResultParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        // Action identifier for the ClientService path used above.
        return "http://clients.galrelor.com/api/0_5/AddOrUpdateClients";
    }
}
