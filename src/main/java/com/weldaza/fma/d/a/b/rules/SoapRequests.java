/*
 * Builds SOAP request bodies as XML strings; it only returns text and sends nothing. Each public
 * builder fills a map from placeholder token (for example "{SiteID}") to text, adds the site and
 * location entries through putSiteAndLocation, and hands one template constant to
 * replacePlaceholders. Optional parts are small blocks that are filled with String.replace before
 * they go into the map, because replacePlaceholders never rescans the text it inserts. The nested
 * filter and request classes are plain value holders that the builders read. The only shared state
 * is the static templates, and no shown code reassigns them.
 */
package com.weldaza.fma.d.a.b.rules;

import timber.log.Timber;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the builders directly without an instance. Any template
 * placeholder with no map entry is removed from the output rather than left in the XML.
 */
public class SoapRequests {

    /**
     * Holds one lazily created instance of itself and carries no other state; nothing in the
     * request builders reads it.
     */
    public static class Singleton
    {

        private static Singleton instance;

        private Singleton() { };

        /**
         * Creates the instance on the first call and returns that same object on later calls; the
         * null check has no synchronization around it.
         */
        public static Singleton getInstance() {
            if(instance==null) {
                instance = new Singleton();
            }
            return instance;
        }

    }

    /**
     * Builds a GetClasses request from the filter's date range, its cancel flag and its optional
     * description, class and program IDs. Each optional part becomes either a ready XML block or
     * an empty string, so an unused filter leaves no empty element in the body.
     */
    public static String getClasses(ContactInfo2 clientInfo,ClassesFilter filter) {
        Map<String,String> data =new HashMap<String, String>();
        String xmlDetail;
        String classDescriptionIds;
        String classIds;
        String programIds;
        String hideCanceled;

        // Boolean.toString gives exactly "true" or "false", which is the text placed in
        // HideCanceledClasses.
        hideCanceled = Boolean.toString(filter.isHideCancel());
        // A new SimpleDateFormat on each call avoids sharing that class, which is not thread-safe,
        // between callers. Locale.US keeps the digits ASCII, and only the day goes out; for
        // example 9 March 2024 at 18:30 becomes "2024-03-09" in the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}",format.format(filter.getStart()));
        data.put("{EndDateTime}",format.format(filter.getEnd()));
        Integer classDescriptionId = filter.getClassDescriptionId();
        Integer classId = filter.getClassId();

        // With no class description ID the request asks for Full detail and sends no description
        // block. With an ID it asks for Basic detail and wraps the single ID, so 42 becomes
        // "<ClassDescriptionIDs>\n<int>42</int>\n</ClassDescriptionIDs>\n".
        if(classDescriptionId==null) {
            xmlDetail = "Full";
            classDescriptionIds="";
        } else {
            xmlDetail = "Basic";
            classDescriptionIds=SoapRequests.class_description_ids_block.replace("{DescriptionID}",classDescriptionId.toString());
        }


        // programIds is one comma-separated string. Each piece is trimmed and wrapped on its own,
        // so " 3, 7" gives "<int>3</int>\n<int>7</int>\n". An empty string still yields one empty
        // "<int></int>" entry, because split returns a single empty element.
        if (filter.programIds!=null)
        {
            StringBuilder builder = new StringBuilder();
            String[] strings = filter.programIds.split(",");
            for(String string:strings)
            {
              builder.append("<int>");
              builder.append(string.trim());
              builder.append("</int>\n");
            }
            programIds = program_ids_block.replace("{ProgramIDs}",builder.toString());
        }
        else
        {
            programIds = "";
        }

        // Only one class ID can be requested; when it is null the "{OptionalClassID}" slot
        // collapses to nothing.
        if (classId != null)
        {
            classIds=SoapRequests.class_ids_block.replace("{ClassID}",classId.toString());
        }
        else
        {
            classIds = "";
        }

       data.put("{XmlDetail}",xmlDetail);
       data.put("{OptionalClassDescriptionsIDs}",classDescriptionIds);
       data.put("{OptionalProgramIDS}", programIds);
       data.put("{OptionalClassID}", classIds);
       data.put("{HideCancel}", hideCanceled);
       // The filter decides whether the stored location goes into "{OptionalLocationIDs}"; with
       // includeLocationIds false the classes are not limited by location even if one is set.
       putSiteAndLocation(data, clientInfo, filter.includeLocationIds);
        return replacePlaceholders(get_classes,data);
    }


    /**
     * Needs only the site ID. The template has no optional location slot, so the location entry
     * that putSiteAndLocation adds is simply ignored.
     */
    public static String getLocations(ContactInfo2 clientInfo) {
        Map<String,String> data =new HashMap<String, String>();
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_locations,data);
    }

    /**
     * Maps the online-only flag to the literal "true" or "false" that the OnlineOnly element
     * expects.
     */
    public static String getPrograms(ContactInfo2 clientInfo, ProgramFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{OnlineOnly}",filter.isOnlineOnly()?"true":"false");
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_programs,data);
    }

    /**
     * Builds a GetStaff request for one start day, with optional staff filters and an optional
     * single LocationID element taken from the contact info.
     */
    public static String getStaff(ContactInfo2 clientInfo,StaffFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}",format.format(filter.getStart()));
        // When the filter holds no array, "{StaffFilters}" gets no map entry at all, and
        // replacePlaceholders then drops it, so no Filters element is sent.
        if(filter.getStaffFilters()!=null) {
            StringBuilder builder = new StringBuilder();
            String[] staffData = filter.getStaffFilters();
            for (String staff : staffData) {
                // Staff filter strings are inserted as they are, without XML escaping.
                builder.append(filter_block.replace("{StaffFilter}", staff));
            }
            // filters_block contains filter_block word for word, so replacing that inner text
            // swaps the one-item sample for every built entry. For {"A", "StaffViewable"} the
            // result is
            // "<Filters>\n<StaffFilter>A</StaffFilter>\n<StaffFilter>StaffViewable</StaffFilter>\n</Filters>\n".
            String filters = filters_block.replace(filter_block,builder.toString());
            data.put("{StaffFilters}", filters);
        }
        String locationIDs = clientInfo.getLocationid();
        // A null or empty location ID gives an empty string, so the template's
        // "{OptionalLocationID}" disappears instead of turning into an empty LocationID element.
        String optionalLocationId =locationIDs!=null &&!"".equals(locationIDs) ? locationID_block.replace("{LocationID}", locationIDs):"";
        data.put("{OptionalLocationID}", optionalLocationId);
        putSiteAndLocation(data, clientInfo);
        
        return replacePlaceholders(get_staff_block,data);
    }


    private static String functionParam(String name, String value, String type) {
        return function_param_block.replace("{DataFunctionParamName}",name).replace("{DataFunctionParamValue}",value)
                                   .replace("{DataFunctionParamDataType}",type);
    }

    /**
     * Calls a named server function with no arguments; the FunctionParams wrapper is still sent,
     * just empty.
     */
    public static String getClientModeTab(ContactInfo2 clientInfo){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{FunctionParams}",function_params_block.replace("{FunctionParam}",""));
        data.put("{FunctionName}","FitnessMobile_GetClientModeTab");
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(sql_function_block,data);
    }

    public static String getClientIdWaitList(ContactInfo2 clientInfo,String clientRssId){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{FunctionParams}",function_params_block.replace("{FunctionParam}",functionParam("@ClientRSSID", clientRssId, "string")));
        data.put("{FunctionName}", "FitnessMobile_GetClientIDWaitList");
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(sql_function_block,data);
    }
    
    /**
     * Same shape as getClientModeTab: a no-argument function call whose only variable parts are
     * the function name and the site.
     */
    public static String getStudioBillingInfoRequired(ContactInfo2 clientInfo){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{FunctionParams}",function_params_block.replace("{FunctionParam}",""));
        data.put("{FunctionName}","FitnessMobile_getStudioBillingInfoRequired");
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(sql_function_block,data);
    }

    

    /**
     * Only the filter's start day is sent, in the StartDate element; the filter's end date is not
     * read here.
     */
    public static String getClientPurchases(ContactInfo2 clientInfo,ClientPurchasesFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}",format.format(filter.getStart()));
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_client_purchases,data);
    }


    /**
     * getClassScheduleId must not be null, because toString is called on it directly. The schedule
     * ID goes into a one-element ClassScheduleIDs list.
     */
    public static String getClassSchedules(ContactInfo2 clientInfo,ClassScheduleFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}", format.format(filter.getStart()));
        data.put("{EndDateTime}", format.format(filter.getEnd()));
        // The ID is formatted with Integer.toString, so 15 is sent as "15".
        data.put("{ClassScheduleID}", filter.getClassScheduleId().toString());
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_class_schedules,data);
    }

    /**
     * Sends the day-precision start and end of the range as StartDate and EndDate; the unpaid flag
     * in DateRangeFilter is not used by this request.
     */
    public static String getClientSchedule(ContactInfo2 clientInfo,DateRangeFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}", format.format(filter.getStart()));
        data.put("{EndDateTime}", format.format(filter.getEnd()));
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_client_schedule,data);
    }

    /**
     * Shares DateRangeFilter with getClientSchedule but also sends the unpaid-only flag as "true"
     * or "false" in the UnpaidsOnly element.
     */
    public static String getClientVisits(ContactInfo2 clientInfo,DateRangeFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}",format.format(filter.getStart()));
        data.put("{EndDateTime}",format.format(filter.getEnd()));
        data.put("{ShowUnpaidOnly}",String.valueOf(filter.isShowUnpaidOnly()));
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_client_visist,data);
    }

    /**
     * Builds a GetClientServices request. The program and session-type lists are each added only
     * when the array is non-null and non-empty, so an empty array behaves the same as null.
     */
    public static String getClientServices(ContactInfo2 clientInfo,ClientServicesFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{ShowActiveOnly}",String.valueOf(filter.isShowActiveOnly()));
        String optionalProgramIds = "";
        if(filter.getProgramIds()!=null && filter.getProgramIds().length>0) {
            StringBuilder builder = new StringBuilder();
            for (int x: filter.getProgramIds()) {
                // Each int is written in decimal by StringBuilder, so {2, 5} gives
                // "<int>2</int>\n<int>5</int>\n".
                builder.append("<int>").append(x).append("</int>\n");
            }
            optionalProgramIds = programIDs_block.replace("{ProgramIDs}", builder.toString());
        }
        data.put("{OptionalProgramIDS}", optionalProgramIds);

        
        // Mirrors the program block above, but the wrapper element is written inline instead of
        // kept in a constant.
        String optionalSessionTypeIds = "";
        if(filter.getSessionTypeIds()!=null && filter.getSessionTypeIds().length>0) {
        StringBuilder builder = new StringBuilder();
        for (int x: filter.getSessionTypeIds()) {
            builder.append("<int>").append(x).append("</int>\n");
        }
        optionalSessionTypeIds = "<SessionTypeIDs>{SessionTypeIDs}</SessionTypeIDs>\n"
                                 .replace("{SessionTypeIDs}", builder.toString());
        }

        data.put("{OptionalSessionTypeIDS}",optionalSessionTypeIds);
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_client_services_block,data);
    }

    /**
     * An extra Fields element that asks the service to include the client's stored card in its
     * reply; getClients inserts it only on request.
     */
    final private static String clientCreditCardFields="\t\t\t\t<Fields>\n" +
            "\t\t\t\t\t<string>Clients.ClientCreditCard</string>\n" +
            "\t\t\t\t</Fields>\n";


    /**
     * The query's flag chooses between the extra Fields block and an empty string. The template
     * always asks for Client.Inactive through its own Fields element.
     */
    public static String getClients(ContactInfo2 clientInfo,ClientQuery query) {
        Map<String,String> data =new HashMap<String, String>();
        data.put("{Clients.ClientCreditCard}",query.includeCreditCard?clientCreditCardFields:"");
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_clients, data);
    }

    /**
     * Fills the site and then the username and password, both XML-escaped by putLoginCredentials;
     * the two puts touch different keys, so their order does not matter.
     */
    public static String validateLogin(ContactInfo2 clientInfo,LoginCredentials loginCredentials){
        Map<String,String> data =new HashMap<String, String>();
        putSiteAndLocation(data,clientInfo);
        putLoginCredentials(data,loginCredentials);
        return replacePlaceholders(validate_login,data);
    }

    /**
     * The email is escaped, so a character such as & is sent as &amp; and the body stays well
     * formed.
     */
    public static String sendUserNewPassword(ContactInfo2 clientInfo,String userEmail){
        Map<String,String> data =new HashMap<String, String>();
        putSiteAndLocation(data,clientInfo);
        data.put("{UserEmail}",escapeXml(userEmail));
        return replacePlaceholders(send_user_new_password_block,data);

    }

    /**
     * Builds a GetEnrollments request whose end is always one calendar year after the filter's
     * start; the program list follows the same comma-split rule as getClasses.
     */
    public static String getEnrollments(ContactInfo2 clientInfo,EnrollmentsFilter filter){
        Map<String,String> data =new HashMap<String, String>();
        String programIDs = "";
       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Calendar.add moves the year and clamps the day when the target month is shorter, and it
        // works in the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(filter.start);
        calendar.add(Calendar.YEAR,1);
        Date end = calendar.getTime();
       data.put("{StartDateTime}",format.format(filter.getStart()));
       data.put("{EndDateTime}",format.format(end));
        // A null programIds string leaves "{OptionalProgramIDS}" empty. Each comma-separated piece
        // is trimmed, so "4,8" and "4, 8" give the same XML.
        if(filter.programIds!=null) {
            StringBuilder builder = new StringBuilder();
            String[] strings = filter.programIds.split(",");
            for(String string:strings)
            {
              builder.append("<int>");
              builder.append(string.trim());
              builder.append("</int>\n");
            }

            programIDs = programIDs_block.replace("{ProgramIDs}", builder.toString());
        }
       data.put("{OptionalProgramIDS}", programIDs);
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_enrollments,data);
    }

    /**
     * The update action depends only on whether the client already has an ID: a non-empty ID sends
     * "Update", while a null client, a null ID or an empty ID sends "AddNew". The client element's
     * contents come from clientToXml.
     */
    public static String addOrUpdateClients(ContactInfo2 clientInfo,ClientUpdate clientUpdate){
        Map<String,String> data =new HashMap<String, String>();
        String clientId = null;
        Client client = clientUpdate.client;
        if(client!=null) {
            clientId = client.getId();
        }
        data.put("{AddOrUpdateAction}", clientId!=null && !clientId.isEmpty()?"Update":"AddNew");
        data.put("{Client}",clientToXml(clientUpdate));
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(add_or_update_clients,data);
    }

    /**
     * Serializes the edited field map into the inner XML of one Client element. It first drops
     * every field whose value already matches the client object, so only changes go out. The
     * existing ID always goes first, card and home-location fields become nested markup, and every
     * other value is XML-escaped.
     */
    private static String clientToXml(ClientUpdate clientUpdate) {
        Client client = clientUpdate.client;
        StringBuilder  builder =new StringBuilder ();

        // A copy is made so that removing unchanged fields and rewriting markup values never
        // alters the map held by the ClientUpdate.
        Map<String, String> fields = new HashMap<String, String>(clientUpdate.getFields());
        Set<String> markupKeys = new HashSet<String>();
            if(client != null){
                // The ID is emitted once, from the client object, and the "ID" key is removed so a
                // second ID element cannot come from the map.
                if(client.getId() != null && client.getId().length() > 0){
                    builder.append(String.format(Locale.US,"<ID>%s</ID>\n",escapeXml(client.getId())));
                    fields.remove("ID");
                }

                // Gender is compared without regard to case, so a stored "Male" and an edited
                // "male" count as unchanged and are not sent. A missing map value compares against
                // null and keeps nothing.
                if(client.getGender() != null && client.getGender().toLowerCase().equals(fields.get("Gender")==null ? null : fields.get("Gender").toLowerCase())){
                    fields.remove("Gender");
                }
                // Each of these checks removes a field only when the client's value is non-empty
                // and exactly equal to the edited value. For example, client first name "Ann" with
                // fields {FirstName: "Ann", LastName: "Lee"} and client last name "Li" leaves only
                // LastName, which is written as "<LastName>Lee</LastName>\n".
                if(!StringUtils.isEmpty(client.getFirstName()) && client.getFirstName().equals(fields.get("FirstName"))){
                    fields.remove("FirstName");
                }
                if(!StringUtils.isEmpty(client.getMiddleName()) && client.getMiddleName().equals(fields.get("MiddleName"))){
                    fields.remove("MiddleName");
                }
                if(!StringUtils.isEmpty(client.getLastName()) && client.getLastName().equals(fields.get("LastName"))){
                    fields.remove("LastName");
                }
                if(!StringUtils.isEmpty(client.getEmail()) && client.getEmail().equals(fields.get("Email"))){
                    fields.remove("Email");
                }
                if(!StringUtils.isEmpty(client.getAddressLine1()) && client.getAddressLine1().equals(fields.get("AddressLine1"))){
                    fields.remove("AddressLine1");
                }
                // The birth date is compared as its yyyy-MM-dd text in the device time zone, so
                // the edited field must use that exact format to count as unchanged.
                if(client.getBirthDate() != null){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    if(sdf.format(client.getBirthDate()).equals(fields.get("BirthDate"))){
                        fields.remove("BirthDate");
                    }
                }

                if(!StringUtils.isEmpty(client.getCity()) && client.getCity().equals(fields.get("City"))){
                    fields.remove("City");
                }

                if(!StringUtils.isEmpty(client.getState()) && client.getState().equals(fields.get("State"))){
                    fields.remove("State");
                }

                if(!StringUtils.isEmpty(client.getPostalCode()) && client.getPostalCode().equals(fields.get("PostalCode"))){
                    fields.remove("PostalCode");
                }

                if(!StringUtils.isEmpty(client.getCountry()) && client.getCountry().equals(fields.get("Country"))){
                    fields.remove("Country");
                }
                if(!StringUtils.isEmpty(client.getMobilePhone()) && client.getMobilePhone().equals(fields.get("MobilePhone"))){
                    fields.remove("MobilePhone");
                }

                // Both sides must be non-empty, and the comparison ignores case, so "True" and
                // "true" are treated as the same opt-in value.
                if(!StringUtils.isEmpty(client.getEmailOptIn()) && !StringUtils.isEmpty(fields.get("EmailOptIn"))
                                                                && client.getEmailOptIn().toLowerCase().equals(fields.get("EmailOptIn").toLowerCase())){
                    fields.remove("EmailOptIn");
                }

                if(!StringUtils.isEmpty(client.getHomePhone()) && client.getHomePhone().equals(fields.get("HomePhone"))){
                    fields.remove("HomePhone");
                }

                if(!StringUtils.isEmpty(client.getWorkPhone()) && client.getWorkPhone().equals(fields.get("WorkPhone"))){
                    fields.remove("WorkPhone");
                }
                if(!StringUtils.isEmpty(client.getReferredBy()) && client.getReferredBy().equals(fields.get("ReferredBy"))){
                    fields.remove("ReferredBy");
                }
                if(!StringUtils.isEmpty(client.getEmergencyContactInfoName()) && client.getEmergencyContactInfoName().equals(fields.get("EmergencyContactInfoName"))){
                    fields.remove("EmergencyContactInfoName");
                }

                if(!StringUtils.isEmpty(client.getEmergencyContactInfoPhone()) && client.getEmergencyContactInfoPhone().equals(fields.get("EmergencyContactInfoPhone"))){
                    fields.remove("EmergencyContactInfoPhone");
                }

                if(!StringUtils.isEmpty(client.getEmergencyContactInfoRelationship()) && client.getEmergencyContactInfoRelationship().equals(fields.get("EmergencyContactInfoRelationship"))){
                    fields.remove("EmergencyContactInfoRelationship");
                }

                // The home location is compared by the text form of its ID, so the field "7"
                // matches a location whose ID prints as "7".
                Location location = client.getHomeLocation();
                if(location != null && location.getId() != null && location.getId().toString().equals(fields.get("HomeLocation"))){
                    fields.remove("HomeLocation");
                }

                // The card is rebuilt only when the edit map mentions ClientCreditCard and the
                // client has a card. The map's own value for that key is then replaced by XML made
                // from the card object. Without a card object, the raw map value is escaped and
                // sent as plain text.
                ClientCreditCard clientCreditCard = client.getClientCreditCard();
                if(fields.containsKey("ClientCreditCard") && clientCreditCard != null){
                    StringBuilder ccBuilder = new StringBuilder();

                    // Only the last four digits held by the card object go into CardNumber. Every
                    // part is escaped, and empty parts are left out.
                    if(!StringUtils.isEmpty(clientCreditCard.getLastFour())){
                        ccBuilder.append(String.format(Locale.US,"<CardNumber>%1$s</CardNumber>\n", escapeXml(clientCreditCard.getLastFour())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getCardHolder())){
                        ccBuilder.append(String.format(Locale.US,"<CardHolder>%1$s</CardHolder>\n", escapeXml(clientCreditCard.getCardHolder())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getCity())){
                        ccBuilder.append(String.format(Locale.US,"<City>%1$s</City>\n", escapeXml(clientCreditCard.getCity())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getAddress())){
                        ccBuilder.append(String.format(Locale.US,"<Address>%1$s</Address>\n", escapeXml(clientCreditCard.getAddress())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getState())){
                        ccBuilder.append(String.format(Locale.US,"<State>%1$s</State>\n", escapeXml(clientCreditCard.getState())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getPostalCode())){
                        ccBuilder.append(String.format(Locale.US,"<PostalCode>%1$s</PostalCode>\n", escapeXml(clientCreditCard.getPostalCode())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getExpMonth())){
                        ccBuilder.append(String.format(Locale.US,"<ExpMonth>%1$s</ExpMonth>\n", escapeXml(clientCreditCard.getExpMonth())));
                    }

                    if(!StringUtils.isEmpty(clientCreditCard.getExpYear())){
                        ccBuilder.append(String.format(Locale.US,"<ExpYear>%1$s</ExpYear>\n", escapeXml(clientCreditCard.getExpYear())));
                    }

                    // The value is already XML, so it is marked as markup to keep the final loop
                    // from escaping its angle brackets.
                    fields.put("ClientCreditCard", ccBuilder.toString());
                    markupKeys.add("ClientCreditCard");
                }

            }

            // This runs even without a client object. A home-location value that survived the
            // comparison is wrapped as a nested ID, so "7" becomes "<ID>7</ID>\n" inside
            // HomeLocation.
            if(fields.containsKey("HomeLocation")){
                fields.put("HomeLocation", String.format(Locale.US,"<ID>%1$s</ID>\n", escapeXml(fields.get("HomeLocation"))));
                markupKeys.add("HomeLocation");
            }

          // Fields are written in HashMap iteration order, which is unspecified, so element order
          // can differ from run to run. Keys are used as element names without escaping.
          for(String key: fields.keySet()){
              String value = fields.get(key);
              if(!markupKeys.contains(key)){
                  value = escapeXml(value);
              }
              builder.append(String.format(Locale.US, "<%s>%s</%s>\n",key,value,key));
          }
        return builder.toString();
    }

    /**
     * Builds one AddClientsToClasses request for all the given class IDs. The waitlist value must
     * not be null, since toString is called on it. RequirePayment is fixed to false in the
     * template.
     */
    public static String addClientsToClasses(ContactInfo2 clientInfo,AddToClassesRequest classesRequest){
        Map<String,String> data =new HashMap<String, String>();
        StringBuilder builder =new StringBuilder();


        for(Integer classId:classesRequest.getClassIds()){
            // The IDs are joined with no separators, so {3, 4} gives "<int>3</int><int>4</int>".
            // An empty array sends an empty ClassIDs element.
            builder.append("<int>").append(classId).append("</int>");
        }
        data.put("{ClassIDs}", builder.toString());
        data.put("{Waitlist}",classesRequest.waitlist.toString());
        data.put("{sendEmail}",Boolean.toString(classesRequest.isSendEmail()));

        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(add_clients_to_classes,data);
    }

    /**
     * Sends one visit with SignedIn true; visitId must not be null, because toString is called on
     * it.
     */
    public static String updateClientVisits(ContactInfo2 clientInfo,Long visitId){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{VisitID}", visitId.toString() );
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(update_client_visits,data);
    }

    /**
     * Waitlist and schedule ID must be non-null for their toString calls. The enroll date is
     * optional: when present it is sent as a yyyy-MM-dd EnrollDateForward element, and when absent
     * the slot becomes empty.
     */
    public static String addClientsToEnrollments(ContactInfo2 clientInfo,AddToEnrollmentRequest enrollmentRequest){
        Map<String,String> data =new HashMap<String, String>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{Waitlist}",enrollmentRequest.getWaitlist().toString());
        data.put("{ClassScheduleID}",enrollmentRequest.getClassScheduleId().toString());
        data.put("{sendEmail}",String.valueOf(enrollmentRequest.isSendEmail()));

        String optionalEnrollDate = enrollmentRequest.enrollDate !=null?
                      enroll_date_forward_block.replace("{EnrollDateForward}", dateFormat.format(enrollmentRequest.enrollDate)):"";
        data.put("{OptionalEnrollmentDateForward}",optionalEnrollDate);

        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(add_clients_to_enrollments,data);
    }

    /**
     * Builds a GetServices request. At most one booking option block is chosen, by precedence: a
     * class ID, then an appointment's session type, then a positive class schedule ID, with each
     * later one overwriting the earlier. For example, class ID 12 with no appointment and schedule
     * 0 gives "<ClassID>\n12\n</ClassID>\n".
     */
    public static String getServices(ContactInfo2 clientInfo,ServicesFilter filter){
        Map<String,String> data =new HashMap<String, String>();

        String classIDBlock = "";
        String optionalStaffIDBlock = "";
        Integer classId = filter.getClassId();
        if(classId != null){
            classIDBlock = classID_block.replace("{ClassIDs}",classId+ "");
        }

        Appointment bookingReq = filter.getAppointment();
        if(bookingReq != null){
            // An appointment must carry a session type, because its ID is read without a null
            // check. A staff member with an ID also adds a single StaffID element.
            classIDBlock = sessionTypes_block.replace("{SessionTypeIDs}", bookingReq.getSessionType().getId() +"");
            Staff staff = bookingReq.getStaff();
            if(staff != null && staff.getId() != null ) {
                optionalStaffIDBlock = optional_staff_id_block.replace("{StaffID}", staff.getId().toString());
            }
        }
        // Any value of 0 or below counts as no schedule, so a schedule block is used only for
        // positive IDs.
        if(filter.classScheduleId>0){
            classIDBlock = class_schedule_block.replace("{ClassScheduleID}", filter.classScheduleId + "");
        }

        putSiteAndLocation(data, clientInfo);
        String optionalProgramIds ="";
        // Program IDs are added only when the array has entries and the first one is non-empty, so
        // {""} is treated as no programs. Later entries are inserted untrimmed.
        if(filter.getProgramIds() != null && filter.getProgramIds().length > 0 &&
           !"".equals(filter.getProgramIds()[0])){
            StringBuilder builder = new StringBuilder();
            for (String x: filter.getProgramIds()){
                builder.append("<int>").append(x).append("</int>\n");
            }

            optionalProgramIds = programIDs_block.replace("{ProgramIDs}",builder.toString());
        }

        data.put("{OptionalBookingOptions}",classIDBlock);
        data.put("{OptionalStaffID}",optionalStaffIDBlock);
        data.put("{OptionalProgramIDS}",optionalProgramIds);
        // Related programs are hidden only when no booking option block was chosen, so a plain
        // service listing sends "true" and any class, session or schedule context sends "false".
        data.put("{HideRelatedPrograms}",String.valueOf("".equals(classIDBlock)));
        // The singular LocationID element is filled here, because this template uses
        // "{OptionalLocationID}". The plural entry that putSiteAndLocation also adds matches no
        // placeholder and is ignored.
        String locationIDs = clientInfo.getLocationid();
        String optionalLocationIDBlock = locationIDs!=null && !"".equals(locationIDs )?
                                          locationID_block.replace("{LocationID}",locationIDs):"";
        data.put("{OptionalLocationID}",optionalLocationIDBlock);
        return replacePlaceholders(get_services_block,data);
    }
    /**
     * Like getClientIdWaitList, but takes the RSS ID from the value holder and calls a different
     * server function.
     */
    public static String getSqlServicesForClient(ContactInfo2 clientInfo,SqlClientRss clientRss){
        Map<String,String> data =new HashMap<String, String>();
        data.put("{FunctionParams}",function_params_block.replace("{FunctionParam}",functionParam("@ClientRSSID", clientRss.clientRssId, "string")));
        data.put("{FunctionName}","FitnessMobile_getSQLServicesForClient");

        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(sql_function_block,data);
    }

    public static String getRequiredClientFields(ContactInfo2 clientInfo){
        Map<String,String> data =new HashMap<String, String>();
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_required_client_fields_block,data);
    }

    public static String getClientReferralTypes(ContactInfo2 clientInfo){
        Map<String,String> data =new HashMap<String, String>();
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_client_referral_block,data);
    }

    /**
     * The location ID is passed as an int-typed parameter only when one is set; otherwise the
     * FunctionParams element is sent empty.
     */
    public static String getSqlSettings(ContactInfo2 clientInfo) {
        Map<String, String> data = new HashMap<String, String>();
        String locationId = clientInfo.getLocationid();
        data.put("{FunctionParams}", function_params_block.replace("{FunctionParam}", locationId != null && !"".equals(locationId) ? functionParam("@LocationID", locationId, "int") : ""));
        data.put("{FunctionName}", "FitnessMobile_getSQLSettings");
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(sql_function_block, data);
    }

    public static String getSessionTypesFilteredId(ContactInfo2 clientInfo, SessionTypeFilter filter) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("{FunctionParams}", "");
        data.put("{FunctionName}", "FitnessMobile_GetSessionTypesFilteredID");
        if(filter.getSessionTypeIds()!= null){
            String[] split = filter.getSessionTypeIds().split(",");
            StringBuilder builder = new StringBuilder();
            for (int i=0; i<split.length;i++) {
                String x = split[i];
                  builder.append(functionParam("@typegroup"+i,x,"int"));
            }
            data.put("{FunctionParams}",function_params_block.replace("{FunctionParam}", builder.toString()));
        }
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(sql_function_block, data);
    }

    /**
     * Builds a GetBookableItems request for one session type over a day range. The session type ID
     * must be non-null. The staff list is optional: getStaffIds returns null for no list, which
     * leaves "{OptionalStaffIDs}" unmapped and dropped.
     */
    public static String getBookableItems(ContactInfo2 clientInfo,BookableItemsFilter filter) {
        Map<String, String> data = new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        data.put("{StartDateTime}",format.format(filter.getStart()));
        data.put("{EndDateTime}",format.format(filter.getEnd()));
        data.put("{SessionTypeIDs}",filter.getSessionTypeId().toString());
        if(filter.getStaffIds()!=null) {
            StringBuilder builder = new StringBuilder();
            for (Long staffId : filter.getStaffIds()) {

                // Each staff ID goes into its own long element on separate lines, so IDs 5 and 6
                // give "<long>\n5\n</long>\n<long>\n6\n</long>\n". An empty list still sends an
                // empty StaffIDs element.
                builder.append(optional_staff.replace("{StaffID}", staffId.toString()));
            }
            data.put("{OptionalStaffIDs}", optional_staff_block.replace("{StaffIDs}", builder.toString()));
        }
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_bookable_items, data);
    }

    /**
     * Unlike the day-based requests, this one sends full timestamps, so the start and end keep
     * their hours, minutes and seconds.
     */
    public static String getActiveSessionTimes(ContactInfo2 clientInfo, SessionTimeFilter filter) {
        Map<String, String> data = new HashMap<String, String>();
        // The pattern yields for example "2024-03-09T18:30:00", with no time zone offset, in the
        // device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        data.put("{StartDateTime}",format.format(filter.getStart()));
        data.put("{EndDateTime}",format.format(filter.getEnd()));
        data.put("{SessionTypeIDs}",filter.getSessionTypeId().toString());
        putSiteAndLocation(data,clientInfo);
        return replacePlaceholders(get_active_session_times_block,data);
    }

    /**
     * Chooses between a status-only update and a full new appointment according to whether the
     * request carries a status. Both paths put the matching UpdateAction next to the block, so the
     * two always agree.
     */
    public static String addOrUpdateAppointments(ContactInfo2 clientInfo, AppointmentRequest appointmentRequest) {
        Map<String, String> data = new HashMap<String, String>();
        String appointmentObject;
        if(appointmentRequest.getStatus() != null) {
            // an existing appointment only gets a status command
            appointmentObject = update_appointment_block.replace("{AppointmentID}", "" + appointmentRequest.getAppointmentId())
                                                        .replace("{ExecuteCommand}", appointmentRequest.getStatus().toString());
            data.put("{UpdateAction}", "Update");
        } else {
            // For a new appointment the start, session type, staff and location must be non-null,
            // since toString is called on each. The note is escaped, a null note becomes an empty
            // Notes element, and a resource adds a Resources block only when present.
            appointmentObject = add_appointment_block
                    .replace("{StartDateTime}", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(appointmentRequest.getStartDateTime()))
                    .replace("{SessionTypeIDs}", appointmentRequest.getSessionTypeId().toString())
                    .replace("{StaffID}", appointmentRequest.getStaffId().toString())
                    .replace("{LocationID}", appointmentRequest.getLocationId().toString())
                    .replace("{AppointmentNote}", appointmentRequest.getNote() != null ? escapeXml(appointmentRequest.getNote()) : "")
                    .replace("{OptionalResourceID}", appointmentRequest.getResourceId() != null ?
                             resource_id_block.replace("{ResourceID}", "" + appointmentRequest.getResourceId()) : "");
            data.put("{UpdateAction}", "AddNew");
        }
        data.put("{AppointmentObject}", appointmentObject);
        // Boolean.toString yields the exact "true" or "false" text for SendEmail.
        data.put("{sendEmail}", Boolean.toString(appointmentRequest.isSendEmail()));
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(add_or_update_appointment, data);
    }

    /**
     * Builds a GetResources request over a timestamp range for one session type. This template
     * takes the singular LocationID element, which is filled here from the contact info when it is
     * non-empty.
     */
    public static String getResources(ContactInfo2 clientInfo, ResourceFilter filter) {
        Map<String, String> data = new HashMap<String, String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String locationId = clientInfo.getLocationid();
        String optionalLocationIDBlock = locationId != null && !"".equals(locationId) ?
                                         locationID_block.replace("{LocationID}", locationId) : "";
        data.put("{StartDateTime}", format.format(filter.getStart()));
        data.put("{EndDateTime}", format.format(filter.getEnd()));
        data.put("{SessionTypeIDs}", filter.getSessionTypeId().toString());
        data.put("{OptionalLocationID}", optionalLocationIDBlock);
        putSiteAndLocation(data, clientInfo);
        return replacePlaceholders(get_resources_block, data);
    }

    /**
     * Substitutes every {token} in the template with its map value in a single left-to-right pass.
     * Inserted text is never scanned again, so placeholders nested inside a value stay as they
     * are. Tokens with no entry are removed and logged at debug level.
     */
    private static String replacePlaceholders(String source, Map<String, String> params)
    {
      // The lazy .+? stops at the first closing brace, so "{A}{B}" gives two matches rather than
      // one. Keys may contain dots, as "{Clients.ClientCreditCard}" does.
      Pattern pattern = Pattern.compile("(\\{.+?\\})");
      Matcher matcher = pattern.matcher(source);
      StringBuffer result = new StringBuffer();
      while(matcher.find())
      {
        String placeholder = matcher.group(1);
        String param = params.get(placeholder);
        if (param == null) {
          Timber.d("No replacement was found for placeholder = %1$s", new Object[]{placeholder});
          // Appending an empty replacement copies the text before the token and skips the token
          // itself, so an unknown placeholder leaves nothing behind.
          matcher.appendReplacement(result, ""); //drop the unresolved placeholder
        }
        else
        {
          // The value is appended directly instead of being passed to appendReplacement, so a $ or
          // backslash in user text is not read as a group reference.
          matcher.appendReplacement(result, ""); //clear out placeholder;
          result.append(param);//append param
        }
      }
      //Append the rest of the source after the last placeholder.
      matcher.appendTail(result);
      // A template with no placeholders passes through unchanged.
      return result.toString();
    }

    // Escapes user-entered text before it is put into the XML body.
    private static String escapeXml(String value) {
        // A null value stays null. Ampersand is replaced first so that the & in the entities added
        // afterwards is not escaped a second time; for example "a<b" becomes "a&lt;b".
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * GetClasses body. The four optional slots before XMLDetail each become either a ready block
     * or nothing, and a Fields element always requests Classes.Resource.
     */
    private static String get_classes =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n"+
            "<soapenv:Header/>\n"+
            "<soapenv:Body>\n"+
            "\t<GetClasses>\n"+
            "\t\t<Request>\n"+
            "\t\t\t\t<SourceCredentials>\n"+
            "\t\t\t\t\t<SiteIDs>\n"+
            "\t\t\t\t\t\t<int>{SiteID}</int>\n"+
            "\t\t\t\t\t</SiteIDs>\n"+
            "\t\t\t\t</SourceCredentials>\n"+
            "{OptionalClassDescriptionsIDs}{OptionalLocationIDs}{OptionalClassID}{OptionalProgramIDS}"+
            "\t\t\t<XMLDetail>{XmlDetail}</XMLDetail>\n"+
            "\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n"+
            "\t\t\t<EndDateTime>{EndDateTime}</EndDateTime>\n"+
            "\t\t\t<HideCanceledClasses>{HideCancel}</HideCanceledClasses>\n"+
            "\t\t\t<Fields>"+
            "\t\t\t\t<string>Classes.Resource</string>"+
            "\t\t\t</Fields>"+
            "\t\t</Request>\n" +
            "\t</GetClasses>\n"+
            "</soapenv:Body>\n"+
            "</soapenv:Envelope>";
    /**
     * GetLocations body; its only placeholder is the site ID.
     */
    private static String get_locations =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetLocations xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetLocations>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * GetPrograms body; its placeholders are the site ID and the OnlineOnly flag.
     */
    private static String get_programs =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetPrograms xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<OnlineOnly>{OnlineOnly}</OnlineOnly>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetPrograms>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * GetStaff body; "{StaffFilters}" and "{OptionalLocationID}" sit next to each other and each
     * may expand to nothing.
     */
    private static String get_staff_block = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetStaff xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "{StaffFilters}{OptionalLocationID}" +
            "\t\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n"+
            "\t\t\t</Request>\n" +
            "\t\t</GetStaff>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * GetClientServices body; the program and session-type lists are optional and sit just before
     * ShowActiveOnly.
     */
    private static String get_client_services_block = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClientServices xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "{OptionalProgramIDS}{OptionalSessionTypeIDS}" +
            "\t\t\t\t<ShowActiveOnly>{ShowActiveOnly}</ShowActiveOnly>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClientServices>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";


    /**
     * GetClients body; "{Clients.ClientCreditCard}" adds a second Fields element or disappears.
     */
    private static String get_clients = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClients xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<Fields><string>Client.Inactive</string></Fields>\n" +
            "{Clients.ClientCreditCard}" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClients>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Wrapper for function arguments; "{FunctionParam}" takes zero or more function_param_block
     * entries joined together.
     */
    private static String function_params_block = "<FunctionParams>\n" +
            "{FunctionParam}" +
            "</FunctionParams>\n";

    /**
     * Sample filter list; getStaff swaps its inner filter_block text for the full list, so this
     * text must keep containing filter_block word for word.
     */
    private static String filters_block = "<Filters>\n" +
            "<StaffFilter>{StaffFilter}</StaffFilter>\n" +
            "</Filters>\n";

    /**
     * One staff filter entry; it must stay identical to the matching line in filters_block.
     */
    private static String filter_block = "<StaffFilter>{StaffFilter}</StaffFilter>\n";

    /**
     * Generic call to a named server function, shared by every builder that sets "{FunctionName}"
     * and "{FunctionParams}".
     */
    private static String sql_function_block = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "\t<FunctionDataXml xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t<FunctionName>{FunctionName}</FunctionName>\n" +
            "\t\t\t{FunctionParams}" +
            "\t\t</Request>\n" +
            "\t</FunctionDataXml>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * One named, typed argument for a server function call, filled by functionParam.
     */
    private static String function_param_block = "<FunctionParam>\n" +
            "\t<ParamName>{DataFunctionParamName}</ParamName>\n" +
            "\t<ParamValue>{DataFunctionParamValue}</ParamValue>\n" +
            "\t<ParamDataType>{DataFunctionParamDataType}</ParamDataType>\n" +
            "</FunctionParam>\n";

    /**
     * GetClientPurchases body; only a start date is sent.
     */
    private static String get_client_purchases = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClientPurchases xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClientPurchases>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * GetClassSchedules body; exactly one schedule ID is sent in the list.
     */
    private static String get_class_schedules = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClassSchedules xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
            "\t\t\t\t<ClassScheduleIDs><int>{ClassScheduleID}</int></ClassScheduleIDs>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClassSchedules>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * GetClientSchedule body; its placeholders are the site and the day range.
     */
    private static String get_client_schedule = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClientSchedule xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClientSchedule>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";


    /**
     * GetClientVisits body; the unpaid flag fills UnpaidsOnly.
     */
    private static String get_client_visist = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClientVisits xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
            "\t\t\t\t<UnpaidsOnly>{ShowUnpaidOnly}</UnpaidsOnly>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClientVisits>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Program list wrapper shared by getClientServices, getEnrollments and getServices.
     */
    final private static String programIDs_block = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n";

    /**
     * Single staff ID used by getServices when the appointment has a staff member with an ID.
     */
    final private static String optional_staff_id_block = "<StaffID>{StaffID}</StaffID>\n";

    /**
     * Class block for getServices; it holds one ID on its own line.
     */
    final private static String classID_block = "<ClassID>\n" +
            "{ClassIDs}\n" +
            "</ClassID>\n";

    /**
     * Session type block for getServices when an appointment is given.
     */
    final private static String sessionTypes_block = "<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n";

    /**
     * GetServices body; SellOnline is fixed to true, and location, booking, program and staff
     * parts are optional.
     */
    final private static String get_services_block = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<GetServices xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "{OptionalLocationID}" +
            "\t\t\t\t<SellOnline>true</SellOnline>\n" +
            "\t\t\t\t<HideRelatedPrograms>{HideRelatedPrograms}</HideRelatedPrograms>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "{OptionalBookingOptions}{OptionalProgramIDS}{OptionalStaffID}" +
            "\t\t\t</Request>\n" +
            "\t\t</GetServices>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * AddClientsToClasses body; RequirePayment is fixed to false.
     */
    final private static String add_clients_to_classes = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Header/>\n" +
            "\t<soap:Body>\n" +
            "\t\t<AddClientsToClasses xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<ClassIDs>{ClassIDs}</ClassIDs>\n" +
            "\t\t\t\t<RequirePayment>false</RequirePayment>\n" +
            "\t\t\t\t<Waitlist>{Waitlist}</Waitlist>\n" +
            "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</AddClientsToClasses>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * AddClientsToEnrollments body; one schedule ID, plus an optional EnrollDateForward element.
     */
    final private static String add_clients_to_enrollments = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<AddClientsToEnrollments>\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<Waitlist>{Waitlist}</Waitlist>\n" +
            "\t\t\t\t<ClassScheduleIDs>\n" +
            "\t\t\t\t\t<int>{ClassScheduleID}</int>\n" +
            "\t\t\t\t</ClassScheduleIDs>\n" +
            "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
            "{OptionalEnrollmentDateForward}" +
            "\t\t\t</Request>\n" +
            "\t\t</AddClientsToEnrollments>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * AddOrUpdateClients body for a single client, whose inner elements come from clientToXml.
     */
    final private static String add_or_update_clients = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<AddOrUpdateClients xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<UpdateAction>{AddOrUpdateAction}</UpdateAction>\n" +
            "\t\t\t\t<Clients>\n" +
            "\t\t\t\t\t<Client>{Client}</Client>\n" +
            "\t\t\t\t</Clients>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</AddOrUpdateClients>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * GetEnrollments body; the plural location block comes from putSiteAndLocation.
     */
    final private static String get_enrollments =  "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"+
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetEnrollments xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "{OptionalLocationIDs}" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
            "{OptionalProgramIDS}" +
            "\t\t\t</Request>\n" +
            "\t\t</GetEnrollments>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * ValidateLogin body; the username and password arrive already escaped.
     */
    final private static String validate_login  =  "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"+
            "\t<soapenv:Header/>\n"+
            "\t<soapenv:Body>\n"+
            "\t\t<ValidateLogin xmlns=\"http://clients.galrelor.com/api/0_5\">\n"+
            "\t\t\t<Request>\n"+
            "\t\t\t\t<SourceCredentials>\n"+
            "\t\t\t\t\t<SiteIDs>\n"+
            "\t\t\t\t\t\t<int>{SiteID}</int>\n"+
            "\t\t\t\t\t</SiteIDs>\n"+
            "\t\t\t\t</SourceCredentials>\n"+
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n"+
            "\t\t\t\t<Username>{LoginUsername}</Username>\n" +
            "\t\t\t\t<Password>{LoginPassword}</Password>\n"+
            "\t\t\t\t<Fields><string>Client.Inactive</string></Fields>\n"+
            "\t\t\t</Request>\n"+
            "\t\t</ValidateLogin>\n"+
            "\t</soapenv:Body>\n"+
            "</soapenv:Envelope>";

    /**
     * GetClientReferralTypes body; its only placeholder is the site ID.
     */
    private static String get_client_referral_block = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<GetClientReferralTypes xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClientReferralTypes>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";



    /**
     * GetRequiredClientFields body; its only placeholder is the site ID.
     */
    final private static String  get_required_client_fields_block = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<GetRequiredClientFields xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetRequiredClientFields>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * UpdateClientVisits body; it marks the single given visit as signed in and asks for Basic
     * detail.
     */
    private static String update_client_visits = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<UpdateClientVisits>\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Basic</XMLDetail>\n" +
            "\t\t\t\t<Visits>\n" +
            "\t\t\t\t\t<Visit>\n" +
            "\t\t\t\t\t\t<ID>{VisitID}</ID>\n" +
            "\t\t\t\t\t\t<SignedIn>true</SignedIn>\n" +
            "\t\t\t\t\t</Visit>\n" +
            "\t\t\t\t</Visits>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</UpdateClientVisits>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * SendUserNewPassword body; its placeholders are the site ID and the escaped email.
     */
    private static String send_user_new_password_block="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<SendUserNewPassword xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<UserEmail>{UserEmail}</UserEmail>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</SendUserNewPassword>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * One class description ID for getClasses.
     */
    private static String class_description_ids_block = "<ClassDescriptionIDs>\n" +
            "<int>{DescriptionID}</int>\n" +
            "</ClassDescriptionIDs>\n";

    /**
     * One class ID for getClasses.
     */
    private static String  class_ids_block = "<ClassIDs>\n" +
            "<int>{ClassID}</int>\n" +
            "</ClassIDs>\n";

    /**
     * Same text as programIDs_block; getClasses uses this copy.
     */
    private static String program_ids_block = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n";

    /**
     * Optional enrollment date for addClientsToEnrollments.
     */
    private static String enroll_date_forward_block = "<EnrollDateForward>{EnrollDateForward}</EnrollDateForward>\n";

    /**
     * Singular location element, used by templates that have a "{OptionalLocationID}" slot.
     */
    private static String locationID_block = "<LocationID>{LocationID}</LocationID>\n";

    /**
     * GetBookableItems body; the location and staff lists are optional, and the session type is
     * always one ID.
     */
    private static String get_bookable_items = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<GetBookableItems xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t    \t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "{OptionalLocationIDs}" +
            "\t\t\t\t<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
            "{OptionalStaffIDs}" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
            "\t    \t</Request>\n" +
            "\t\t</GetBookableItems>\n" +
            "   </soap:Body>\n" +
            "</soap:Envelope>\n";

    /**
     * GetActiveSessionTimes body; it takes full timestamps in StartTime and EndTime.
     */
    private static String get_active_session_times_block = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<GetActiveSessionTimes xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "{OptionalLocationIDs}" +
            "\t\t\t\t<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
            "\t\t\t\t<StartTime>{StartDateTime}</StartTime>\n" +
            "\t\t\t\t<EndTime>{EndDateTime}</EndTime>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetActiveSessionTimes>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>\n";

    /**
     * AddOrUpdateAppointments body; "{AppointmentObject}" takes either update_appointment_block or
     * add_appointment_block.
     */
    private static String add_or_update_appointment = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<AddOrUpdateAppointments xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<UpdateAction>{UpdateAction}</UpdateAction>\n" +
            "\t\t\t\t<SendEmail>{sendEmail}</SendEmail>\n" +
            "{AppointmentObject}" +
            "\t\t\t</Request>\n" +
            "\t\t</AddOrUpdateAppointments>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * Status-only change to an existing appointment; Execute receives the enum constant's name,
     * for example "latecancel".
     */
    private static String update_appointment_block = "\t\t\t<Appointments>\n" +
            "\t\t\t\t<Appointment>\n" +
            "\t\t\t\t\t<ID>{AppointmentID}</ID>\n" +
            "\t\t\t\t\t<Execute>{ExecuteCommand}</Execute>\n" +
            "\t\t\t\t</Appointment>\n" +
            "\t\t\t</Appointments>\n";

    /**
     * New appointment; "{OptionalResourceID}" takes resource_id_block or nothing.
     */
    private static String add_appointment_block = "\t\t\t<Appointments>\n" +
            "\t\t\t\t<Appointment>\n" +
            "\t\t\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n" +
            "\t\t\t\t\t<Location><ID>{LocationID}</ID></Location>\n" +
            "\t\t\t\t\t<Staff><ID>{StaffID}</ID></Staff>\n" +
            "\t\t\t\t\t<SessionType><ID>{SessionTypeIDs}</ID></SessionType>\n" +
            "\t\t\t\t\t<Notes>{AppointmentNote}</Notes>\n" +
            "\t\t\t\t\t{OptionalResourceID}" +
            "\t\t\t\t</Appointment>\n" +
            "\t\t\t</Appointments>\n";

    /**
     * One resource, nested as Resources, Resource and ID.
     */
    private static String resource_id_block = "<Resources><Resource><ID>{ResourceID}</ID></Resource></Resources>\n";

    /**
     * GetResources body; the singular location slot comes after the time range.
     */
    private static String get_resources_block = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<GetResources xmlns=\"http://clients.galrelor.com/api/0_5\">\n" +
            "\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
            "\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n" +
            "\t\t\t<EndDateTime>{EndDateTime}</EndDateTime>\n" +
            "\t\t\t{OptionalLocationID}" +
            "\t\t</Request>\n" +
            "\t\t</GetResources>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * Wrapper for the staff ID list in getBookableItems.
     */
    private static String optional_staff_block ="<StaffIDs>{StaffIDs}</StaffIDs>\n";

    /**
     * One staff ID with the value on its own line.
     */
    private static String optional_staff = "<long>\n{StaffID}\n</long>\n";

    /**
     * Schedule block that getServices uses when the schedule ID is positive.
     */
    private static String class_schedule_block ="<ClassScheduleID>{ClassScheduleID}</ClassScheduleID>\n";

    /**
     * Adds the site ID and the plural location block to the map, and returns the same map. The
     * site ID is inserted as it is. The location block is added only when a location ID is set and
     * the caller allows it; otherwise the entry is an empty string, so the slot collapses.
     */
    private static Map<String,String> putSiteAndLocation(Map<String,String> map,ContactInfo2 clientInfo,boolean includeLocationIds){
        map.put("{SiteID}",clientInfo.getSiteid());
        String locationIDs = clientInfo.getLocationid();
        String optionalLocationIds=locationIDs!=null && !"".equals(locationIDs ) && includeLocationIds?
                locationIDs_block.replace("{LocationID}",locationIDs):"";
        map.put("{OptionalLocationIDs}",optionalLocationIds);
        return map;
    }
    /**
     * Plural location element holding the one stored location ID as an int.
     */
    private static String locationIDs_block="<LocationIDs>\n" +
            "<int>{LocationID}</int>\n" +
            "</LocationIDs>\n";
    /**
     * Default form that always includes the location when one is set.
     */
    private static Map<String,String> putSiteAndLocation(Map<String,String> map,ContactInfo2 clientInfo){
        return putSiteAndLocation(map, clientInfo, true);
    }

    /**
     * Escapes both credentials so that characters such as < or & in a password cannot break the
     * XML.
     */
    private static Map<String,String > putLoginCredentials(Map<String,String> map,LoginCredentials loginCredentials){
        map.put("{LoginUsername}",escapeXml(loginCredentials.getUsername()));
        map.put("{LoginPassword}",escapeXml(loginCredentials.getPassword()));
        return map;
    }




    /**
     * Username and password pair, read only by putLoginCredentials.
     */
    public static class LoginCredentials {
        private String username;
        private String password;

        public LoginCredentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
    /**
     * Read directly by getClients to decide whether card data is requested.
     */
    public static class ClientQuery {

        private boolean  includeCreditCard;

        public ClientQuery (boolean includeCreditCard) {
            this.includeCreditCard  = includeCreditCard;
        }

    }
    /**
     * Inputs for getServices, where the class ID, appointment and schedule ID compete for the
     * single booking block.
     */
    public static class ServicesFilter{
        private Integer classId;
        private String [] programIds;
        private Appointment appointment;
        /**
         * Read directly by getServices; only a positive value takes effect.
         */
        private int classScheduleId;
        public ServicesFilter(Integer classId, String[] programIds, Appointment appointment, int classScheduleId) {
            this.classId = classId;
            this.programIds = programIds;
            this.appointment = appointment;
            this.classScheduleId = classScheduleId;
        }

        public  Integer getClassId(){
            return classId;
        }

        public String[] getProgramIds() {
            return programIds;
        }

        public Appointment getAppointment() {
            return appointment;
        }
    }

    /**
     * Single flag for getPrograms.
     */
    public static class ProgramFilter{
        private boolean onlineOnly;

        public  ProgramFilter(boolean onlineOnly) {
            this.onlineOnly= onlineOnly;
        }

        public boolean isOnlineOnly() {
            return onlineOnly;
        }
    }

    /**
     * Inputs for getClasses: a day range, a cancel flag, optional IDs, a comma-separated program
     * string and whether to limit by location. programIds and includeLocationIds are read directly
     * by getClasses.
     */
    public static class ClassesFilter{

        private Integer classDescriptionId;
        private Integer classId;
        private boolean includeLocationIds;
        private Date start;
        private Date end;
        private String programIds;
        private boolean hideCancel;

        /**
         * Short form with no class ID, no program filter and location limiting on.
         */
        public ClassesFilter(Integer classDescriptionId, Date start, Date end, boolean hideCancel) {
            this(classDescriptionId,null,true,start,end,null,hideCancel);
        }

        public ClassesFilter(Integer classDescriptionId,Integer classId, boolean includeLocationIds,Date start, Date end,
                             String programIds, boolean hideCancel) {
            this.classDescriptionId = classDescriptionId;
            this.classId = classId;
            this.includeLocationIds = includeLocationIds;
            this.start = start;
            this.end = end;
            this.programIds = programIds;
            this.hideCancel = hideCancel;
        }


        public Integer getClassDescriptionId() {
            return classDescriptionId;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        public Integer getClassId() {
            return classId;
        }

        public boolean isHideCancel() {
            return hideCancel;
        }
    }

    /**
     * Start day and filter strings for getStaff.
     */
    public static class StaffFilter {
        private  Date start;
        private String [] staffFilters;

        public StaffFilter(Date start, String[] staffFilters) {
            this.start = start;
            // A non-null array is copied with "StaffViewable" added at the end, so {"A"} becomes
            // {"A", "StaffViewable"} and the caller's array is left as it is. A null array stays
            // null, so no filters are sent at all, not even StaffViewable.
            if(staffFilters!=null) {
                String[] temp = new String[staffFilters.length+1];
                for (int i=0; i<staffFilters.length;i++) {
                    temp[i] = staffFilters[i];
                }
                temp[staffFilters.length] = "StaffViewable";
                this.staffFilters = temp;
            }
        }

        public Date getStart() {
            return start;
        }

        public String[] getStaffFilters() {
            return staffFilters;
        }
    }

    /**
     * Pairs the current client object with the edited field map; clientToXml reads client directly
     * and copies the map before using it.
     */
    public static class ClientUpdate {
        private Client client;
        private Map<String, String> fields;

        public ClientUpdate(Client client, Map<String, String> fields) {
            this.client = client;
            this.fields = fields;
        }

        public Map<String, String> getFields() {
            return fields;
        }
    }

    /**
     * Program and session type arrays, plus the active-only flag, for getClientServices.
     */
    public static class ClientServicesFilter {
        private Date startDate;
        private Date endDate;
        private int[] sessionTypeIds;

        public int[] getProgramIds() {
            return programIds;
        }

        private int[] programIds;
        private boolean showActiveOnly;

        public ClientServicesFilter(Date startDate, Date endDate, int[] programIds, int[] sessionTypesIds, boolean
                showActiveOnly) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.sessionTypeIds = sessionTypesIds;
            this.showActiveOnly = showActiveOnly;
            this.programIds = programIds;
        }

        public boolean isShowActiveOnly() {
            return showActiveOnly;
        }

        public int[] getSessionTypeIds() {
            return sessionTypeIds;
        }
    }

    /**
     * Day range shared by getClientSchedule and getClientVisits.
     */
    public static class DateRangeFilter {
        private Date start;
        private Date end;
        private boolean showUnpaidOnly;

        /**
         * Two-argument form with showUnpaidOnly set to false.
         */
        public DateRangeFilter(Date start, Date end) {
            this(start, end, false);
        }

        public DateRangeFilter(Date start, Date end, boolean showUnpaidOnly) {
            this.start = start;
            this.end = end;
            this.showUnpaidOnly = showUnpaidOnly;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        public boolean isShowUnpaidOnly() {
            return showUnpaidOnly;
        }
    }

    /**
     * Schedule ID and day range for getClassSchedules.
     */
    public static class ClassScheduleFilter {
        private Integer classScheduleId;
        private Date start;
        private Date end;


        public ClassScheduleFilter (Integer classScheduleId, Date start, Date end) {
            this.classScheduleId = classScheduleId;
            this.start = start;
            this.end = end;
        }

        public Integer getClassScheduleId() {
            return classScheduleId;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

    }

    /**
     * Date pair for getClientPurchases, which reads only the start.
     */
    public static class ClientPurchasesFilter {
        private Date start;
        private Date end;

        public ClientPurchasesFilter(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() {
            return start;
        }
    }

    /**
     * getEnrollments reads start and programIds directly; the end date is derived there rather
     * than stored.
     */
    public static class EnrollmentsFilter {
        private Date start;

        public Date getStart() {
            return start;
        }

        private String programIds;

        public EnrollmentsFilter(Date start, String programIds) {
            this.start = start;
            this.programIds = programIds;
        }
    }

    /**
     * Inputs for addClientsToEnrollments.
     */
    public static class  AddToEnrollmentRequest{

        private Integer classScheduleId;
        private Boolean waitlist;
        /**
         * Null here means no EnrollDateForward element is sent.
         */
        private Date enrollDate;
        private boolean sendEmail;

        public AddToEnrollmentRequest(Integer classScheduleId, Date enrollDate, Boolean waitlist, boolean sendEmail) {
            this.classScheduleId = classScheduleId;
            this.waitlist = waitlist;
            this.enrollDate = enrollDate;
            this.sendEmail = sendEmail;
        }

        public Integer getClassScheduleId() {
            return classScheduleId;
        }

        public Boolean getWaitlist() {
            return waitlist;
        }

        public boolean isSendEmail() {
            return sendEmail;
        }
    }

    /**
     * Class IDs, waitlist flag and email flag for addClientsToClasses, which reads waitlist
     * directly.
     */
    public static class  AddToClassesRequest{
        private Integer[] classIds;
        private Boolean waitlist;
        private boolean sendEmail;

        public AddToClassesRequest(Integer[] classIds, Boolean waitlist, boolean sendEmail) {
            this.classIds = classIds;
            this.waitlist = waitlist;
            this.sendEmail = sendEmail;
        }

        public Integer[] getClassIds() {
            return classIds;
        }

        public boolean isSendEmail() {
            return sendEmail;
        }
    }

    /**
     * RSS ID holder read directly by getSqlServicesForClient.
     */
    public static class SqlClientRss{
        private String clientRssId;
        public SqlClientRss(String clientRssId) {
            this.clientRssId = clientRssId;
        }
    }

    /**
     * Comma-separated session type IDs for getSessionTypesFilteredId.
     */
    public static class SessionTypeFilter{
        private String sessionTypeIds;
        /**
         * No-argument form leaves the IDs null, so the function is called with an empty params
         * string.
         */
        public  SessionTypeFilter(){
        }
        public SessionTypeFilter(String sessionTypeIds) {
            this.sessionTypeIds = sessionTypeIds;
        }

        public String getSessionTypeIds() {
            return sessionTypeIds;
        }

    }

    /**
     * Timestamp range and session type for getResources.
     */
    public static class ResourceFilter{

        private Date start;
        private Date end;
        private Integer sessionTypeId;

        public ResourceFilter(Date start, Date end, Integer sessionTypeId) {
            this.start = start;
            this.end = end;
            this.sessionTypeId = sessionTypeId;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        public Integer getSessionTypeId() {
            return sessionTypeId;
        }
    }

    /**
     * Session type, optional staff list and day range for getBookableItems.
     */
    public static class BookableItemsFilter{

        private Integer sessionTypeId;
        private List<Staff> staff;
        private Date start;
        private Date end;

        public  BookableItemsFilter(Integer sessionTypeId,List<Staff> staff,Date start,Date end){
            this.sessionTypeId = sessionTypeId;
            this.staff = staff;
            this.start = start;
            this.end = end;
        }

        public Integer getSessionTypeId() {
            return sessionTypeId;
        }

        public Date getStart() {
            return start;
        }

        /**
         * Returns null for a null list, which getBookableItems treats as no staff filter.
         * Otherwise it returns a new list of IDs in the same order as the staff list.
         */
        public List<Long> getStaffIds() {
            if(staff==null) {
                return null;
            }
            List<Long> ids = new ArrayList<Long>();
            for (Staff x : staff) {
            ids.add(x.getId());
            }
            return ids;
        }

        public Date getEnd() {
            return end;
        }

    }

    /**
     * Session type and timestamp range for getActiveSessionTimes.
     */
    public static class  SessionTimeFilter{

        private Integer sessionTypeId;
        private Date start;
        private Date end;

        public SessionTimeFilter (Integer sessionTypeId,Date start,Date end){
            this.sessionTypeId = sessionTypeId;
            this.start = start;
            this.end = end;
        }
        public Integer getSessionTypeId() {
            return sessionTypeId;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }
    }

    /**
     * One request type for two actions: a non-null status means a status change to an existing
     * appointment, and a null status means a new appointment.
     */
    public static class AppointmentRequest {

        /**
         * Constant names are sent as they are in the Execute element, so their lower-case spelling
         * is the wire value.
         */
        public  enum AppointmentStatus {

            confirm, unconfirm, arrive, unarrive, cancel, latecancel, complete

        }

        private Integer appointmentId;
        private AppointmentStatus status;
        private boolean sendEmail;
        private Date startDateTime;
        private Long staffId;
        private Integer sessionTypeId;
        private String note;
        private Integer resourceId;
        private Integer locationId;

        /**
         * Cancellation form: isLate is unboxed, so it must not be null. true gives latecancel and
         * false gives cancel, which makes addOrUpdateAppointments take the update path.
         */
        public AppointmentRequest(Integer appointmentId, Boolean isLate, boolean send){

            this.appointmentId = appointmentId;
            this.status = isLate ? AppointmentStatus.latecancel:AppointmentStatus.cancel;
            this.sendEmail = send;
        }

        /**
         * Booking form: the status is set to null so that addOrUpdateAppointments builds a new
         * appointment from these fields. The appointment ID stays null.
         */
        public AppointmentRequest(Integer locationId ,Long staffId, Integer resourceId, Integer sessionTypeIds, Date dateTime,
                                  String note, boolean send) {
            this.startDateTime = dateTime;
            this.staffId = staffId;
            this.sessionTypeId = sessionTypeIds;
            this.note = note;
            this.resourceId = resourceId;
            this.status = null;
            this.sendEmail = send;
            this.locationId = locationId;
        }

        public Date getStartDateTime() {
            return startDateTime;
        }

        public Long getStaffId() {
            return staffId;
        }

        public Integer getSessionTypeId() {
            return sessionTypeId;
        }

        public String getNote() {
            return note;
        }

        public Integer getAppointmentId() {
            return appointmentId;
        }

        public AppointmentStatus getStatus() {
            return status;
        }

        public Integer getResourceId() {
            return resourceId;
        }

        public boolean isSendEmail() {
            return sendEmail;
        }

        public Integer getLocationId() {
            return locationId;
        }
    }

}
