/*
 * Checks that a saved language and country are returned straight away, without the dialog being
 * shown.
 */
package com.zenbetro.utils.language;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

/** Runs in a JVM of its own (surefire reuseForks=false): nothing is selected yet. */
public class LanguageManagerSavedChoiceTest {

    @Test
    public void aSavedChoiceIsReturnedWithoutAsking() throws Exception {
        Properties saved = new Properties();
        saved.setProperty("locale.selected.language", "fr");
        saved.setProperty("locale.selected.country", "CA");
        DialogDriver.saveSettings(saved);

        // A dialog here would block the call until the driver's ten-second wait fails.
        Locale result = DialogDriver.withoutDialog(
            () -> LanguageManager.getInstance().getSelectedLocale(
                DialogDriver.BUNDLE, getClass().getClassLoader(), null, false));

        // Language fr plus country CA gives fr_CA, which equals Locale.CANADA_FRENCH.
        assertEquals(Locale.CANADA_FRENCH, result);
    }
}
