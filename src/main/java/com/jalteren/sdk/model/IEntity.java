package com.jalteren.sdk.model;

/**
 * A parsed service response: finished by {@link #postParse()} after parsing, then checked with
 * {@link #isValid()} and its status.
 */
public interface IEntity {
    void postParse();

    boolean isValid();

    int getStatusId();

    String getStatusText();
}
