package com.jalteren.lib.connectedservices;

/**
 * Wrapper class for chaining together ConnectedServiceOperations. This class
 * exists to properly type {@link CsBaseOperation}.
 * 
 * @param <Result>
 *            The type of the output units parsed from the Csrequest Uri.
 */
public abstract class CsChainedOperation<Result> extends CsBaseOperation<Void, Result> {

	/**
	 * Convenience constructor that assigns the eventHandler and arg value.
	 * 
	 * @param handler
	 * @param arg
	 */
	public CsChainedOperation(CsEvent.EventHandler handler, int arg) {
		// The shared CsHttpExecutor instance runs all requests.
		super(handler, arg);
	}

	/**
	 * Constructor takes and respects an override executor package.
	 * 
	 * @param executor
	 * @param handler
	 * @param arg
	 */
	public CsChainedOperation(ICsHttpExecutor executor, CsEvent.EventHandler handler, int arg) {
		// The given executor runs all requests instead of the shared instance.
		super(executor, handler, arg);
	}

}
