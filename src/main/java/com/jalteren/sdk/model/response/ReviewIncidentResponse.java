package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.XmlJsonEntityBase;
import com.jalteren.sdk.model.XmlRestError;

/**
 * Response returned upon review of an incident.
 */
public class ReviewIncidentResponse extends XmlJsonEntityBase<XmlRestError> {
}
