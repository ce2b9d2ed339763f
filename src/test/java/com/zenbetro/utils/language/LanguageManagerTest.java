/*
 * Exercises LanguageManager with no saved settings, once where the bundle yields languages and the
 * user is asked, and once where no bundle is found and the default locale is taken. Each result is
 * checked both as returned and as written to the settings file.
 */
package com.zenbetro.utils.language;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

public class LanguageManagerTest {

    private final ClassLoader loader = getClass().getClassLoader();

    /**
     * Each test starts with nothing saved; delete just returns false if the file is already gone.
     */
    @Before
    public void forgetSavedChoice() {
        DialogDriver.SETTINGS.delete();
    }

    @Test
    public void asksTheUserAndRemembersTheChoice() throws Exception {
        JFrame parent = new JFrame();
        List<Object> offered = new ArrayList<>();
        Locale chosen = DialogDriver.answer(
            () -> LanguageManager.getInstance().getSelectedLocale(DialogDriver.BUNDLE, loader, parent, true),
            dialog -> {
                for (int i = 0; i < dialog.languageSelector.getItemCount(); i++) {
                    offered.add(dialog.languageSelector.getItemAt(i));
                }
                dialog.languageSelector.setSelectedItem(Locale.GERMAN);
                dialog.buttonSelect.doClick();
            });
        parent.dispose();

        // The choices are the empty locale first, then German and French in that order.
        assertEquals(Arrays.asList(new Locale(""), Locale.GERMAN, Locale.FRENCH), offered);
        assertEquals(Locale.GERMAN, chosen);
        // The no-argument getter then returns the remembered choice without asking again.
        assertEquals(Locale.GERMAN, LanguageManager.getInstance().getSelectedLocale());
        assertEquals("de", DialogDriver.savedSettings().getProperty("locale.selected.language"));
    }

    @Test
    public void withoutAnyLanguageTheDefaultLocaleIsUsedAndSaved() throws Exception {
        Locale result = DialogDriver.withoutDialog(
            () -> LanguageManager.getInstance().getSelectedLocale(
                "com.zenbetro.utils.language.NoSuchBundle", loader, null, true));

        assertEquals(Locale.getDefault(), result);
        assertEquals(Locale.getDefault().getLanguage(),
            DialogDriver.savedSettings().getProperty("locale.selected.language"));
    }
}
