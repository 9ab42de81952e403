/*
 * Builds a SOAP query for clients, with an option to fetch their relationships. It can also add an
 * extra HTTP header. The three-argument constructor sets the payload, and the four-argument one
 * chains to it and then records whether the header is wanted. getHeaders reads that flag each time
 * the headers are built, and it is the only method here that changes transport-level behaviour.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.ClientQuery;
import com.weldaza.fma.xml.parsers.GetClientsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import app.logging.AppLog;

import java.util.Map;

public class GetClientsRequest extends SoapRequest<ClientQuery, GetClientsResponse> {
    /**
     * Defaults to false, so requests made with the three-argument constructor never get the extra
     * header.
     */
    private boolean addUserHeader;

    public GetClientsRequest(Response.ErrorListener errorListener,
            Response.Listener<GetClientsResponse> successListener, boolean populateClientRelationships) {
        super("/0_5/ClientService.asmx", new ClientQuery(populateClientRelationships), errorListener, successListener);
        // This class passes true to setCheckSuccess, like the other read requests in this package
        // that set it.
        setCheckSuccess(true);
    }
    
    public GetClientsRequest(Response.ErrorListener errorListener,
            Response.Listener<GetClientsResponse> successListener, boolean populateClientRelationships, boolean addUser) {
        this(errorListener, successListener, populateClientRelationships);
        // This is set after this(...) returns, so it is already in place before getHeaders can be
        // called on the finished object.
        addUserHeader = addUser;
    }

	@Override
	protected String buildRequestBody(ContactInfo2 context, ClientQuery query) {
		return SoapRequests.getClients(context, query);
	}

	@Override
	protected ResponseParser<GetClientsResponse> createParser() {
		return GetClientsParser.getInstance();
	}
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // put below writes into this map, so the superclass must return a mutable map; an
        // immutable one would throw UnsupportedOperationException.
        Map<String, String> headers = super.getHeaders();
        if (addUserHeader) {
        		// A header with the same name already in the map is replaced, so the value is
        		// always true when the flag is set.
        		headers.put("AddUser", "true");
        		// The header map is logged only when it was changed.
        		AppLog.log("Updated Request Headers = \n%s", headers);
        }
        return headers;
    }

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/GetClients";
	}
}
