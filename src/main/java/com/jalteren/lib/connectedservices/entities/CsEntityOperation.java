/*
 * Runs one or more service requests as a chained operation and turns each response into entities,
 * using a parser type given at construction. submit creates one parser per request, takes a new id
 * from a static counter shared by every instance, and executes. processInputStream parses response
 * idx with parser idx and stores each non-empty list. onComplete merges those lists without
 * duplicates, fills the event with the id, the first result's status and the merged entities, and
 * clears the per-run lists.
 */
package com.jalteren.lib.connectedservices.entities;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsChainedOperation;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsResultList;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.xml.sax.helpers.DefaultHandler;

public class CsEntityOperation extends CsChainedOperation<Boolean> {
	/**
	 * Incremented once per submit across all instances, so ids start at 1.
	 */
	private static int sRequestId = 0;
	private int mRequestId;
	protected ArrayList<List<CsEntity>> mEntities = new ArrayList<List<CsEntity>>();
	protected List<CsEntity> mResultEntities;
	private ArrayList<DefaultHandler> mDefaultHandlerList = new ArrayList<DefaultHandler>();

	/**
	 * Instantiated by reflection in submit, so the type needs an accessible no-argument
	 * constructor.
	 */
	private Class<? extends CsEntity.EntityXmlParser> xmlParserClass;

	private CsEntityOperation(CsEvent.EventHandler eventHandler, int uiThreadId) {
		super(eventHandler, uiThreadId);
	}

	public <T extends CsEntity.EntityXmlParser> CsEntityOperation(
			Class<T> createdType, CsEvent.EventHandler pEventHandler) {
		super(pEventHandler, 0);
		xmlParserClass = createdType;
	}

	public static int getRequestId() {
		return sRequestId;
	}

	public boolean submit(CsRequest... pCsRequests) {
		boolean result = pCsRequests.length > 0;
		// The id is taken before any failure check, so even a rejected submit uses up a number.
		mRequestId = ++sRequestId;
		try {
			// one parser per request
			for (int i = 0, n = pCsRequests.length; i < n; ++i) {
				// A failure for any request marks the whole submit as failed, and no request
				// executes.
				CsEntity.EntityXmlParser requestParser = xmlParserClass
						.newInstance();
				mDefaultHandlerList.add(requestParser);
			}
		} catch (IllegalAccessException e1) {
			result = false;
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			result = false;
			e1.printStackTrace();
		}

		// With no requests nothing executes and the failure path below reports completion.
		if (result && mDefaultHandlerList != null
				&& !mDefaultHandlerList.isEmpty() && pCsRequests != null
				&& pCsRequests.length > 0) {
			// The executor may refuse the task, which is logged under the first request's API
			// name.
			try {
				execute(pCsRequests);
				result = true;
			} catch (RejectedExecutionException e) {
				result = false;
				JalterenDebug.LogE(
						"RejectedExecutionException on " + pCsRequests[0].getCsApiName(), e);
			}
		}

		if (!result) {
			// Calls the parent's onPostExecute with null directly instead of running the task.
			super.onPostExecute(null);
		}

		return result;
	}


	@Override
	protected Pair<Boolean, CsStatus> processInputStream(InputStream inputStream,
			String mimeType, int idx) {
		Pair<Boolean, CsStatus> result = null;
		// With no parsers there is nothing to build, so Success is reported with no entities.
		if (mDefaultHandlerList.isEmpty()) {
			result = new Pair<Boolean, CsStatus>(null, CsStatus.Success);
		} else {
			// An index beyond the parser count falls back to parser 0; for example, with 2
			// parsers, response idx 2 is parsed by parser 0.
			CsEntity.ResultArrayList buildResult = CsEntity.build(inputStream,
					(idx < mDefaultHandlerList.size()) ? (CsEntity.EntityXmlParser) mDefaultHandlerList
							.get(idx)
							: (CsEntity.EntityXmlParser) mDefaultHandlerList
									.get(0));
			CsStatus csStatus = CsStatus.Uknown;
			Boolean csResult = null;
			

			if (buildResult != null) {
				csStatus = new CsStatus(buildResult.csStatusId,
						buildResult.csStatusText);

				// An empty but non-null result keeps the parser's status, leaves csResult null and
				// adds nothing.
				if (buildResult.size() > 0) {
					mEntities.add(buildResult);
					csResult = true;
				}

			} else {				
				// A null buildResult means the parse threw, so no status came from the service.
				csStatus = new CsStatus(CsStatus.CsReason.UnknownServiceError);
			}

			result = new Pair<Boolean, CsStatus>(csResult, csStatus);
		}
		return result;
	}

	// merges collected lists into mResultEntities without duplicates
	private void coalesceResults() {
		if (!mEntities.isEmpty()) {
			// A single list is used as-is, which skips the copy and the duplicate check.
			if (mEntities.size() == 1) {
				mResultEntities = mEntities.remove(0);
			} else {
				ArrayList<CsEntity> fullList = new ArrayList<CsEntity>();

				for (List<CsEntity> list : mEntities) {
					for (CsEntity cs : list) {
						// contains compares with equals, so duplicates are decided by the entity
						// classes' equals, and the merge costs quadratic time in the total count.
						if (!fullList.contains(cs)) {
							fullList.add(cs);
						}
					}
				}

				mResultEntities = fullList;
			}
		}

		// Clearing both lists means a later submit starts with no leftover parsers or partial
		// results.
		mEntities.clear();
		mDefaultHandlerList.clear();
	}

	@Override
	protected Object onComplete(CsResultList<Boolean> result, CsEvent csEvent,
			int idx) {
		coalesceResults();
		// Reads the id taken by this operation's submit.
		csEvent.id = mRequestId;
		// Only the first result's status is reported; a null or empty result list gives Uknown.
		csEvent.csStatus = (result == null || result.isEmpty() || result
				.get(0) == null) ? CsStatus.Uknown : result.get(0).second;
		// May be null when no response produced any entities.
		csEvent.obj = mResultEntities;
		return csEvent;
	}

	@Override
	protected void onCancelled() {
	}

}
