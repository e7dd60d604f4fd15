package com.jalteren.lib.connectedservices;

import com.android.compatibility.InrixAsyncTask;

public class CsOperationUtils {

    /** Forces an operation to be cancelled
     *
     * @param pOperation operation to be cancelled
     * @return true if the operation was canceled.  False either because the operation was already completed
     * or canceled, or if pOperation was null
     */
    public static boolean forceCancelOperation(CsBaseOperation<?, ?> pOperation) {
        boolean result = false;
        // Skipped when already cancelled or finished. Differs from requestCancelOperation only in
        // passing true to cancel.
        if (pOperation != null && !pOperation.isCancelled() && pOperation.getStatus() != InrixAsyncTask.Status.FINISHED) {
            result = pOperation.cancel(true);
        }

        return result;
    }

    /** Requests that the specified operation be canceled
     *
     * @param pOperation operation to cancel
     * @return true if the operation was canceled.  False either because the operation was already completed
     * or canceled, or if pOperation was null
     */
    public static boolean requestCancelOperation(CsBaseOperation<?, ?> pOperation) {
        boolean result = false;
        if (pOperation != null && !pOperation.isCancelled() && pOperation.getStatus() != InrixAsyncTask.Status.FINISHED) {
            // Passes false to cancel, so a running operation is only flagged as cancelled.
            result = pOperation.cancel(false);
        }

        return result;
    }
}
