/*
 * Immutable record of one language choice: a display name plus a language code and a country code,
 * set once in the constructor; LanguageAdapter shows the name as a row's text.
 */
package com.talneria.driver.Helper;

public class LanguageData {

    private final String language;
    private final String languageCode;
    private final String countryCode;

    public LanguageData(String language, String languageCode, String countryCode) {
        this.language = language;
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
