package app.account;

/**
 * Posted after the user signs out.
 */
public class SignOutEvent {
}
