package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.XmlJsonEntityBase;
import com.jalteren.sdk.model.XmlRestError;

/**
 * Response returned upon cancellation of an incident.
 */
public class CancelncidentResponse extends XmlJsonEntityBase<XmlRestError> {
}
