/*
 * Wraps a JSON REST response whose result is an Account and hands that account out through
 * getAccount.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Response containing account information.
 */
public class AccountResponse extends JsonRestEntityBase<Account> {
    public Account getAccount() {
        return getResult();
    }
}
