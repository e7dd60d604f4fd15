package com.jalteren.lib.connectedservices;

/**
 * The status of a Connected Services answer: the statusId and statusText of the response, and the
 * reason the app reads from the id. Network and server failures that never reached the service
 * use the shared instances below.
 */
public class CsStatus {

    /**
     * Reasons the app tells apart, each with the service's status id. The ids of NotFound (10) and
     * UnroutableWaypoint (121) are the ones the SDK's route request falls back on, and the token ids
     * (42 rejected, 43 expired) are the SDK's token error codes; Unknown is -1,
     * the id used when a response carries no status id. NetworkError and ServerError are the
     * app's own (no response, or an unreadable one).
     */
    public enum CsReason {
        Success(0),
        NotFound(10),
        UnroutableWaypoint(121),
        RouteIdNotFound(122),
        TokenExpired(43),
        BadTokenId(42),
        UserAuthenticationFailed(300),
        InvalidPassword(301),
        EmailAlreadyInUse(302),
        DisplayNameTooLong(303),
        DisplayNameInvalid(304),
        LocationNameInUse(400),
        UnknownServiceError(500),
        NetworkError(-2),
        ServerError(-3),
        Unknown(-1);

        public final int statusId;

        CsReason(int statusId) {
            this.statusId = statusId;
        }
    }

    public static final CsStatus Success = new CsStatus(CsReason.Success);
    public static final CsStatus NetworkError = new CsStatus(CsReason.NetworkError);
    public static final CsStatus ServerError = new CsStatus(CsReason.ServerError);
    public static final CsStatus Uknown = new CsStatus(CsReason.Unknown);

    public final CsReason csReason;
    public final int csStatusCode;
    public final String csStatusText;

    public CsStatus(CsReason reason) {
        this(reason, reason.statusId, reason.name());
    }

    /** Status from a response: the reason is the one whose id matches, else Unknown. */
    public CsStatus(int statusId, String statusText) {
        this(getReasonByStatusId(statusId), statusId, statusText);
    }

    private CsStatus(CsReason reason, int statusId, String statusText) {
        this.csReason = reason;
        this.csStatusCode = statusId;
        this.csStatusText = statusText;
    }

    public static int getStatusIdByReason(CsReason reason) {
        return reason.statusId;
    }

    public static CsReason getReasonByStatusId(int statusId) {
        for (CsReason reason : CsReason.values()) {
            if (reason.statusId == statusId) {
                return reason;
            }
        }
        return CsReason.Unknown;
    }

    @Override
    public String toString() {
        return csStatusCode + ":" + csReason + ":" + csStatusText;
    }
}
