package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.XmlJsonEntityBase;
import com.jalteren.sdk.model.XmlRestError;

/**
 * Response returned upon a wrong traffic color report.
 */
public class PhsResponse extends XmlJsonEntityBase<XmlRestError> {
}
