// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// a ticket custom field (field id and value).
package com.zendesk.sdk.model.request;

public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
