/*
 * Result type for a delete; it carries no fields.
 */
package com.jalteren.lib.route.custom;

public class DeleteCustomRouteResponse {
}
