package com.jalteren.lib.mapitems.gasstations;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.List;

/**
 * Performs asynchronous data request for gas stations information by id
 * 
 */
public final class GasStationDetailsOperation extends CsOperation<GasStationObject>
{
	
	public GasStationDetailsOperation(CsEvent.EventHandler mHandler)
	{
		super(mHandler);
	}
	
	public GasStationDetailsOperation(ICsHttpExecutor executor, CsEvent.EventHandler handler)
	{
		super(executor, handler);
	}
	/** Initiates new operation request */
	public static final GasStationDetailsOperation initiateNew(CsEvent.EventHandler mHandler, int gasStationId)
	{
		GasStationDetailsOperation operation = null;
		
		// Sanity check
		if (mHandler == null || gasStationId <= 0)
		{
			JalterenDebug.LogW("One of the arguments is null. Can't initiate new request");
		}
		else
		{
			JalterenDebug.logVerbose("Requesting gas station details for: " + String.valueOf(gasStationId));
			
			final CsRequest request = new CsRequest(CsRequest.Type.GasStationGet);
			request.setParameter(GasStationDetailsRequestParams.PARAM_ID, gasStationId);
			
			// Make new request
			operation = new GasStationDetailsOperation(mHandler);
			operation.execute(request);
		}
		
		return operation;
	}
	
	@Override
	//Converts the processInputStream() results to a Data Transact Object and message
	protected Object onComplete(Pair<GasStationObject, CsStatus> result, CsEvent msg, int requestID) 
	{
		// Analyze result
		CsEvent data = null;
		
		// Success only when the status is Success and a station was parsed; otherwise Fail
		// with the status in csStatus (obj stays null, as the popup's handler casts obj).
		if (result == null)
		{
			data = new CsEvent(CsEvent.Status.Fail);
		}
		else if (result.second != CsStatus.Success || result.first == null)
		{
			data = new CsEvent(CsEvent.Status.Fail);
			data.csStatus = result.second;
		}
		else
		{
			data = new CsEvent(CsEvent.Status.Success, result.first);
		}

		//return data
		return data;
	}
	
	@Override
	protected Pair<GasStationObject, CsStatus> processInputStream(InputStream stream, String contentType) 
	{
		Pair<GasStationObject, CsStatus> xmlData = null;
		
		// we must get GasStationObject item
		GasStationObject gasStationObject = null;
				
		// Lets parse XML
		final GasStationObject pattern = new GasStationObject();
		final ListNamedFieldsParser mParser = new ListNamedFieldsParser(pattern, stream);

		// perform parsing
		final int result = mParser.doParse(stream);

		// if parsing was successful
		if (result == 0)
		{
			List<CreateNew> objList = mParser.getObjectList();
			
			// Only the first parsed object is used. An empty list still gives a Success pair with
			// a null object.
			if (objList != null && objList.size() > 0)
			{
				gasStationObject = (GasStationObject)objList.get(0);
				
				if (!objList.isEmpty())
				{
					objList.clear();
				}
			}
			
			xmlData = new Pair<GasStationObject, CsStatus>(gasStationObject, CsStatus.Success);
		}
		else 
		{
			// On a parse failure the object is null and the status holds the parser's code and
			// text.
			xmlData = new Pair<GasStationObject, CsStatus>(null, new CsStatus(result, mParser.mStatusText));
		}
		
		return xmlData;
	}

}
