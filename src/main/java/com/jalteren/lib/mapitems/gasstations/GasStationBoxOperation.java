package com.jalteren.lib.mapitems.gasstations;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.GeoRect;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Performs asynchronous data request for gas stations
 * 
 */
public final class GasStationBoxOperation extends CsOperation<List<GasStationObject>> 
{
	
	public GasStationBoxOperation(CsEvent.EventHandler mHandler)
	{
		super(mHandler);
	}

	public GasStationBoxOperation(ICsHttpExecutor executor, CsEvent.EventHandler handler)
	{
		super(executor, handler);
	}

	/** Initiates new operation request */
	public static final GasStationBoxOperation initiateNew(CsEvent.EventHandler mHandler, GeoRect gasStationsRect)
	{
		// Stays null, and no request is sent, when an argument is null or a corner is out of
		// range. The two-corner overload can also return null. Callers must handle null.
		GasStationBoxOperation operation = null;
		
		// Sanity check
		if (mHandler == null || gasStationsRect == null)
		{
			JalterenDebug.logVerbose("One of the arguments is null. Can't initiate new request");
		}
		else
		{
			JalterenDebug.logVerbose("Requesting gas stations for: " + gasStationsRect.toString());
	
			// Convert microdegrees to degrees and initiate new request
			// Corner1: Lat-Lon for the left-top (left-bottom) corner of the bounding box
			// Corner2: Lat-Lon for the right-bottom (right-top) corner of the bounding box
			double leftTopLatitude = gasStationsRect.top / 1000000.0;
			double leftTopLongitude = gasStationsRect.left / 1000000.0;
			double rightBottomLatitude = gasStationsRect.bottom / 1000000.0;
			double rightBottomLongitude = gasStationsRect.right / 1000000.0;
			
			// Sanity check
			if (Math.abs(leftTopLatitude) > 90 || Math.abs(rightBottomLatitude) > 90
				|| Math.abs(leftTopLongitude) > 180 || Math.abs(rightBottomLongitude) > 180)
			{
				// At least one of the degrees values exceeds the range
				// request will for sure fail
				operation = null;
			}
			else
			{
				// All values are in range 
				operation = initiateNew(mHandler, leftTopLatitude, leftTopLongitude, 
										rightBottomLatitude, rightBottomLongitude);
			}
		}
		
		return operation;
	}
	
	public static final GasStationBoxOperation initiateNew(	CsEvent.EventHandler mHandler, double leftTopLatitude, double leftTopLongitude,
															double rightBottomLatitude, double rightBottomLongitude)
	{
		final CsRequest request = new CsRequest(CsRequest.Type.GasStationBox);
		// Each corner is sent as a {latitude, longitude} pair.
		double[] leftTopCorner = {leftTopLatitude, leftTopLongitude};
		request.setParameter(GasStationBoxRequestParams.PARAM_CORNER1, leftTopCorner);
		double[] rightBottomCorner = {rightBottomLatitude, rightBottomLongitude};
		request.setParameter(GasStationBoxRequestParams.PARAM_CORNER2, rightBottomCorner);
		
		// Make new request
		GasStationBoxOperation operation = new GasStationBoxOperation(mHandler);
		try 
		{
			// If the executor rejects the request, null is returned instead of the exception being
			// thrown.
			operation.doExecute(request);
		} 
		catch (RejectedExecutionException e) 
		{
			operation = null;
		}
		
		return operation;
	}
	
	@Override
	//Converts the processInputStream() results to a Data Transact Object and message
	protected Object onComplete(Pair<List<GasStationObject>, CsStatus> result, CsEvent msg, int requestID) 
	{
		// Analyze result
		CsEvent data = null;
		
		// A null pair or a status other than Success yields Fail. Otherwise Success carries result.first.
		data = (result == null || result.second != CsStatus.Success) ? new CsEvent(CsEvent.Status.Fail) : new CsEvent(CsEvent.Status.Success, result.first);

		//return data
		return data;
	}
	
	@Override
	protected Pair<List<GasStationObject>, CsStatus> processInputStream(InputStream stream, String contentType) 
	{
		// Always returns a non-null pair. On a parse failure the list is empty and the status
		// holds the parser's code and text.
		Pair<List<GasStationObject>, CsStatus> xmlData = null;
		
		// we must get GasStationObject items
		List<GasStationObject> gasStationList = 
										new ArrayList<GasStationObject>();
				
		// Lets parse XML
		final GasStationObject pattern = new GasStationObject();
		final ListNamedFieldsParser mParser = new ListNamedFieldsParser(pattern, stream);

		// perform parsing
		final int result = mParser.doParse(stream);

		// if parsing was successful
		if (result == 0)
		{
			List<CreateNew> objList = mParser.getObjectList();
			if (objList != null)
			{
				JalterenDebug.logVerbose("Processing parsed gas stations information. Items: " + objList.size() );
				
				for (CreateNew obj : objList )
				{
					// The parser was built from a GasStationObject pattern, so each parsed object
					// is cast to that type.
					GasStationObject gasStationItem = (GasStationObject)obj;
					gasStationList.add(gasStationItem);
				}
				
				if (!objList.isEmpty())
				{
					// The parser's list is emptied once its items have been copied into
					// gasStationList.
					objList.clear();
				}
			}
			
			xmlData = new Pair<List<GasStationObject>, CsStatus>(gasStationList, CsStatus.Success);
		}
		else 
		{
			xmlData = new Pair<List<GasStationObject>, CsStatus>(gasStationList, 
									new CsStatus(result, mParser.mStatusText));
		}
		
		return xmlData;
	}
}
