package com.galrelor.domain;

/** Names of the events the app reports to Connect. */
public enum ConnectEventName {
}
