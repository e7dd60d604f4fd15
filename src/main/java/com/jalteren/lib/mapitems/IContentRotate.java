/*
 * Lets a view pass a rotation angle on to the items it holds.
 */
package com.jalteren.lib.mapitems;

public interface IContentRotate {
	void rotateItems(float angle);
}
