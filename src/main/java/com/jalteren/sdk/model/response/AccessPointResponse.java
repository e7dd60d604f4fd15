package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.AccessPoint;
import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * The response object for the <em>accesspoint</em> request.
 */
public class AccessPointResponse extends JsonRestEntityBase<AccessPoint> {
}
