/*
 * Checks that a settings file with a country but no language counts as no saved choice, so the
 * dialog is shown and its answer is returned.
 */
package com.zenbetro.utils.language;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

/** Runs in a JVM of its own (surefire reuseForks=false): nothing is selected yet. */
public class LanguageManagerNothingSavedTest {

    @Test
    public void aSavedFileWithoutLanguageCountsAsNothingSaved() throws Exception {
        Properties saved = new Properties();
        saved.setProperty("locale.selected.country", "CA");
        DialogDriver.saveSettings(saved);

        Locale result = DialogDriver.answer(
            () -> LanguageManager.getInstance().getSelectedLocale(
                DialogDriver.BUNDLE, getClass().getClassLoader(), null, false),
            dialog -> {
                dialog.languageSelector.setSelectedItem(Locale.FRENCH);
                dialog.buttonSelect.doClick();
            });

        // The saved country CA is not combined with the pick: the result is plain fr, not fr_CA.
        assertEquals(Locale.FRENCH, result);
    }
}
