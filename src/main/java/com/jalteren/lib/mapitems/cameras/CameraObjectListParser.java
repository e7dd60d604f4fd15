/*
 * Turns a camera service JSON response into a pair of a CameraObject list and a CsStatus, and
 * serves as the parser for CameraOperationMOSI.
 */
package com.jalteren.lib.mapitems.cameras;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.ParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraObjectListParser extends ParserBase<List<CameraObject>>
{
    private final String ROOT = "result";
    private final String STATUS_CODE = "StatusId";
    private final String STATUS_TEXT = "StatusText";

    public CameraObjectListParser()
    {
        super();
    }

    @Override
    public Pair<List<CameraObject>, CsStatus> parse(JSONObject root, List<CameraObject> obj)
    {
        CsStatus status;
        List<CameraObject> cameraList = null;
        try
        {
            int statusID = root.getInt(STATUS_CODE);
            String statusText = root.getString(STATUS_TEXT);

            // A StatusId of 0 means success, and the list is read from the result array. Any other
            // id is passed on with its StatusText and the list stays null. Any exception, such as
            // a missing key, gives UnknownServiceError with a null list.
            if (statusID == 0)
            {
                status = new CsStatus(CsStatus.CsReason.Success);
                cameraList = parseCameraList(root.getJSONArray(ROOT));
            }
            else
            {
                status = new CsStatus(statusID, statusText);
            }
        }
        catch(Exception e)
        {
            status = new CsStatus(CsStatus.CsReason.UnknownServiceError);
            JalterenDebug.LogError(e);
        }

        return new Pair<List<CameraObject>, CsStatus>(cameraList, status);
    }

    @Override
    public List<CameraObject> createInstance()
    {
        return new ArrayList<CameraObject>();
    }

    private List<CameraObject> parseCameraList(JSONArray resultSet)
    {
        List<CameraObject> returnList = null;

        if (resultSet != null)
        {
            returnList = new ArrayList<CameraObject>();

            try
            {
                for (int i = 0; i < resultSet.length(); i++)
                {
                    JSONObject jsonCamera = resultSet.getJSONObject(i);
                    // parseFromJSONObject returns null for a record it cannot read, and that null
                    // is added as it is, so the list keeps one entry per array element. An
                    // exception from the array itself discards the whole list.
                    CameraObject cObj = CameraObject.parseFromJSONObject(jsonCamera);
                    returnList.add(cObj);
                }
            }
            catch (JSONException jsonEx)
            {
                returnList = null;
                JalterenDebug.LogE("Error Parsing CameraList", jsonEx);
            }
        }

        return returnList;
    }

}
