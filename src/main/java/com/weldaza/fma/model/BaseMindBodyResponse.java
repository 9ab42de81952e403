/*
 * Base of the SOAP result models. Status, error code, message and XML detail tell how the call
 * went, while result count, current page index and total page count describe the paging.
 */
package com.weldaza.fma.model;

import com.weldaza.classesatqueenslandballet.R;

/**
 * Common part of every studio-platform SOAP result element: status, error code, message and paging.
 */
public class BaseMindBodyResponse {

    /**
     * Matched with equals, so case matters and "success" does not count.
     */
    private static final String STATUS_SUCCESS = "Success";

    private String status;
    private String errorCode;
    private String message;
    private String xmlDetail;
    private int resultCount;
    private int currentPageIndex;
    private int totalPageCount;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getXmlDetail() {
        return xmlDetail;
    }

    public void setXmlDetail(String xmlDetail) {
        this.xmlDetail = xmlDetail;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    /**
     * True only for the exact status Success; a null status or any other status gives false.
     */
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    /**
     * String resource that explains the failure to the user; empty_message when there is none.
     */
    public int getHumanizedMessageResource() {
        // Always the empty-message resource here, whatever the status or error code.
        return R.string.empty_message;
    }

}
