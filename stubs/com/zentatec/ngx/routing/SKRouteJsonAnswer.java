// Stand-in for the Zentatec map engine's SKRouteJsonAnswer (engine API not served). The stand-in computes no
// server-like routes, so it never hands one out; the type only appears in SKRouteListener.
package com.zentatec.ngx.routing;

public class SKRouteJsonAnswer {
}
