/*
 * Holds one page of push messages with its paging counters, filled through the setters. Only the
 * total and the message list can be read back; the page, the page count and the offset are stored
 * but not exposed.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * One page of the gym's push messages.
 */
public class GetAndroidMessagesResponse {

    private int total;
    private int pageCount;
    private int offset;
    private int page;
    private List<GCMMessage> messages;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<GCMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<GCMMessage> messages) {
        this.messages = messages;
    }
}
