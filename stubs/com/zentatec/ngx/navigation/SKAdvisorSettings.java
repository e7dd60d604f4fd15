// Stand-in for the Zentatec map engine's SKAdvisorSettings (engine API not served): the advice (voice) settings.
// The stand-in has no voice engine; the app speaks advice through its own SpeechService.
package com.zentatec.ngx.navigation;

public class SKAdvisorSettings {

    public SKAdvisorLanguage language;
    public String advisorConfigPath;
    public String resourcePath;
    public String advisorVoice;
    public SKAdvisorType advisorType;

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }

    /**
     * Advice languages; the value names the voice.
     */
    public enum SKAdvisorLanguage {
        LANGUAGE_EN("en"),
        LANGUAGE_EN_US("en_us"),
        LANGUAGE_DA("da"),
        LANGUAGE_DE("de"),
        LANGUAGE_ES("es"),
        LANGUAGE_FR("fr"),
        LANGUAGE_HU("hu"),
        LANGUAGE_IT("it"),
        LANGUAGE_NL("nl"),
        LANGUAGE_PL("pl"),
        LANGUAGE_PT("pt"),
        LANGUAGE_RO("ro"),
        LANGUAGE_RU("ru"),
        LANGUAGE_SV("sv"),
        LANGUAGE_TR("tr");

        public String value;

        SKAdvisorLanguage(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * How advice is given.
     */
    public enum SKAdvisorType {
        TEXT_TO_SPEECH
    }
}
