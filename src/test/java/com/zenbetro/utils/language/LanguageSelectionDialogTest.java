/*
 * Checks how the dialog renders its choices and which locale each way of closing it returns. ask
 * runs executeDialog on a helper thread while each test plays the user on the event thread, and
 * press feeds key presses straight to the combo box.
 */
package com.zenbetro.utils.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

/** The dialog's rules, shown as LanguageManager shows it, with French as the default locale. */
public class LanguageSelectionDialogTest {

    /**
     * The dialog has no owner frame and offers de and fr, with French passed as the preselected
     * default.
     */
    private static Locale ask(Consumer<LanguageSelectionDialog> user) throws Exception {
        return DialogDriver.answer(
            () -> new LanguageSelectionDialog((Frame) null, "Language selection", true)
                .executeDialog(new String[] { "de", "fr" }, Locale.FRENCH),
            user);
    }

    /**
     * The event goes to the combo box itself, so the test needs no keyboard focus; only
     * KEY_PRESSED is sent, with no modifiers.
     */
    private static void press(LanguageSelectionDialog dialog, int keyCode) {
        dialog.languageSelector.dispatchEvent(new KeyEvent(dialog.languageSelector, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void listsLanguagesInTheirOwnNamesAndCancelReturnsThePreselectedDefault() throws Exception {
        List<String> shown = new ArrayList<>();
        List<Object> preselected = new ArrayList<>();
        Locale result = ask(dialog -> {
            JComboBox combo = dialog.languageSelector;
            for (int i = 0; i < combo.getItemCount(); i++) {
                // Each item is drawn with the combo's own renderer into a throwaway JList to read
                // the text a user would see.
                shown.add(((JLabel) combo.getRenderer().getListCellRendererComponent(
                    new JList(), combo.getItemAt(i), i, false, false)).getText());
            }
            preselected.add(combo.getSelectedItem());
            combo.setSelectedItem(Locale.GERMAN);
            dialog.buttonCancel.doClick();
        });

        assertEquals(Arrays.asList("<default language>", "Deutsch - de", "fran\u00e7ais - fr"), shown);
        assertEquals(Arrays.asList(Locale.FRENCH), preselected);
        // Cancel ignores the German selection and returns the preselected default.
        assertEquals(Locale.FRENCH, result);
    }

    @Test
    public void escapeClosesAnOpenPopupFirstThenCancels() throws Exception {
        Locale result = ask(dialog -> {
            dialog.languageSelector.setSelectedItem(Locale.GERMAN);
            dialog.languageSelector.setPopupVisible(true);
            press(dialog, KeyEvent.VK_ESCAPE);
            // The first Escape only closes the open popup, so the dialog is still up.
            assertTrue(dialog.isVisible());
            press(dialog, KeyEvent.VK_ESCAPE);
        });

        assertEquals(Locale.FRENCH, result);
    }

    @Test
    public void enterClosesAnOpenPopupFirstThenSelects() throws Exception {
        Locale result = ask(dialog -> {
            dialog.languageSelector.setPopupVisible(true);
            press(dialog, KeyEvent.VK_ENTER);
            assertTrue(dialog.isVisible());
            dialog.languageSelector.setSelectedItem(Locale.GERMAN);
            // With the popup closed, Enter acts as Select and returns the chosen German.
            press(dialog, KeyEvent.VK_ENTER);
        });

        assertEquals(Locale.GERMAN, result);
    }
}
