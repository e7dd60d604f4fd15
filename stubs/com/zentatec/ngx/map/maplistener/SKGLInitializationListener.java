// Stand-in for the Zentatec map engine's SKGLInitializationListener (engine API not served): OpenGL set-up errors.
// The stand-in uses no OpenGL, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKGLInitializationListener {

    void onGLInitializationError(String message);
}
