// Stand-in for the Zentatec map engine's SKMapViewStyle (engine API not served): a map style file and its resource
// folder. The stand-in renders nothing, so the style is only kept.
package com.zentatec.ngx.map;

public class SKMapViewStyle {

    public String resourceFolderPath;
    public String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }
}
