// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// an identity given by an optional email and name, with no sign-in.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    private final String email;
    private final String name;

    private AnonymousIdentity(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity{email=" + email + ", name=" + name + "}";
    }

    public static class Builder {
        private String email;
        private String name;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email, name);
        }
    }
}
