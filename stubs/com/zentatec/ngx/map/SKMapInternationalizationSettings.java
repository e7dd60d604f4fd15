// Stand-in for the Zentatec map engine's SKMapInternationalizationSettings (engine API not served): the languages
// of map labels. The stand-in has no labels, so they are only kept.
package com.zentatec.ngx.map;

import com.zentatec.ngx.util.SKLanguage;

public class SKMapInternationalizationSettings {

    public SKLanguage primaryLanguage;
    public SKLanguage fallbackLanguage;

    public void setPrimaryLanguage(SKLanguage primaryLanguage) {
        this.primaryLanguage = primaryLanguage;
    }

    public void setFallbackLanguage(SKLanguage fallbackLanguage) {
        this.fallbackLanguage = fallbackLanguage;
    }
}
