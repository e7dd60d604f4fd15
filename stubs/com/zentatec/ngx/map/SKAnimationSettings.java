// Stand-in for the Zentatec map engine's SKAnimationSettings (engine API not served): how an annotation appears.
// The stand-in renders nothing, so only "no animation" exists.
package com.zentatec.ngx.map;

public class SKAnimationSettings {

    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();
}
