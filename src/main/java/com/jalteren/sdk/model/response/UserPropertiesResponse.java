package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.UserProperties;

/**
 * The response object for the user <em>properties</em> request.
 */
public class UserPropertiesResponse extends JsonRestEntityBase<UserProperties> {
}
