package com.zenbetro.utils.language;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A key listener to handle the keyboard commands.
 */
final class LanguageSelectionKeyListener
    extends KeyAdapter {

    final LanguageSelectionDialog dialog;

    LanguageSelectionKeyListener(LanguageSelectionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Escape means Cancel and Enter means Select, and the event is consumed. While the combo popup
     * is open the key is left alone, so it only closes the popup or picks the item.
     */
    public void keyPressed(KeyEvent ev) {
        if(ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
            if(dialog.languageSelector.isPopupVisible()) {
                return; // Escape should escape only the popup
            }
            dialog.buttonCancel.doClick();
            ev.consume();
        }
        else if(ev.getKeyCode() == KeyEvent.VK_ENTER) {
            if(dialog.languageSelector.isPopupVisible()) {
                return; // Enter should enter only the popup
            }
            dialog.buttonSelect.doClick();
            ev.consume();
        }

    }
}
