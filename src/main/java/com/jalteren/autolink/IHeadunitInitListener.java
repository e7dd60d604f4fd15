/*
 * Single callback reporting that a Headunit has finished initializing.
 */
package com.jalteren.autolink;

public interface IHeadunitInitListener {

    void onHeadunitInitialized(Headunit headunit);

}
