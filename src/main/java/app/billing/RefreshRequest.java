package app.billing;

/**
 * Posted on the bus once the billing state is known, so subscribers can re-read isSubscribed().
 */
public class RefreshRequest {
}
