package com.galrelor.domain.apiModels;

/** Error body of the Connect API. */
public class ErrorCodeResponse {
    public int ErrorCode;
    public String Message;
}
