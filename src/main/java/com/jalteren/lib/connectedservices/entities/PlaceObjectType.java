/*
 * Declares no members; it only gives implementing types a shared type.
 */
package com.jalteren.lib.connectedservices.entities;

public interface PlaceObjectType {
}
