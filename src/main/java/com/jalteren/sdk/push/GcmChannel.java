/*
 * Holds a push channel token and name set at construction and reports its type as the fixed string
 * GCM.
 */
package com.jalteren.sdk.push;

public final class GcmChannel implements IPushChannel {

  public final String token;
  public final String name;

  public GcmChannel(String token, String name) {
    this.token = token;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public String getType() {
    return "GCM";
  }
}
