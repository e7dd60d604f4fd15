package app.account;

/**
 * Posted after the user signs in or signs up; newAccount is true for a sign-up.
 */
public class AccountSignInEvent {
    public final String email;
    public final boolean newAccount;

    public AccountSignInEvent(String email, boolean newAccount) {
        this.email = email;
        this.newAccount = newAccount;
    }

    public String getUserName() {
        return email;
    }

    public String getSignInName() {
        return email;
    }
}
