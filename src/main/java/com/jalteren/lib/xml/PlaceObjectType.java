/*
 * Declares no members, so implementing it adds a type and no behavior.
 */
package com.jalteren.lib.xml;

public interface PlaceObjectType {
}
