package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.SavedLocation;

/**
 * The response object for the <em>saveLocation</em> request: the saved location.
 */
public class SaveLocationResponse extends JsonRestEntityBase<SavedLocation> {
}
