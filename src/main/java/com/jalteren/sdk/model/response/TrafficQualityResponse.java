package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.TrafficQuality;

public class TrafficQualityResponse extends JsonRestEntityBase<TrafficQuality> {
}
