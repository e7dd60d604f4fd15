/*
 * Adapts the multi-request base operation to a single request. At most one response is parsed, and
 * the collected list is reduced to its first pair before subclasses see it. Subclasses implement
 * the two-argument processInputStream and the pair-based onComplete.
 */
package com.jalteren.lib.connectedservices;

import android.util.Pair;

import java.io.InputStream;

/**
 * The CS Operation for a single result operation.
 *
 * @param <Result> generic object to handle the return result of a given method.
 */
public abstract class CsOperation<Result> extends CsBaseOperation<Void, Result>
{
    private static final int MAX_REQUESTS = 1;

    public CsOperation(CsEvent.EventHandler event ) {
        super( event, 0);
    }

    public CsOperation(ICsHttpExecutor executor, CsEvent.EventHandler event) {
        super(executor, event, 0);
    }

    @Override
    protected int getMaxRequestOverride(int request) {
        return MAX_REQUESTS;
    }

    @Override
    protected Pair<Result, CsStatus> processInputStream(InputStream stream, String type, int index) {
        // Only index 0 is parsed; any later index returns null.
        if (index < MAX_REQUESTS) {
            return processInputStream(stream, type);
        }
        return null;
    }

    @Override
    protected Object onComplete( CsResultList<Result> result, CsEvent event, int id) {
        // A null or empty list reaches the subclass as null, so onComplete must handle a missing
        // pair.
        Pair<Result, CsStatus> singleReturn = result == null || result.isEmpty()
                ? null
                : result.get(0);
        return onComplete(singleReturn, event, id);
    }

    protected abstract Pair<Result, CsStatus> processInputStream(InputStream stream, String type);

    protected abstract Object onComplete(Pair<Result, CsStatus> data, CsEvent event, int id);
}
