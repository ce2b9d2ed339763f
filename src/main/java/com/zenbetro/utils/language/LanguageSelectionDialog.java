package com.zenbetro.utils.language;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A modal chooser filled by executeDialog. languageSelector and the buttons are package-visible so
 * LanguageSelectionKeyListener can reach them.
 */
class LanguageSelectionDialog
    extends JDialog {

    private JPanel contentPane;

    private GridBagLayout layout = new GridBagLayout();
    private JLabel label = new JLabel();
    JComboBox languageSelector = new JComboBox();
    private DefaultComboBoxModel languageModel = new DefaultComboBoxModel();
    private JPanel buttonPanel = new JPanel();
    private GridLayout buttonLayout = new GridLayout();
    JButton buttonSelect = new JButton();
    JButton buttonCancel = new JButton();

    /**
     * Tells Select apart from Cancel once the modal show() returns. Closing the window leaves it
     * false, so closing counts as Cancel.
     */
    private boolean selectButtonPressed = false;

    /**
     * Constructs a new instance of the language selection dialog window
     * with no parent components (no Frame, non modal, non blocking)
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog() {
        super();
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Frame, non modal, non blocking
     *
     * @param owner the parent frame
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Frame owner) {
        super(owner);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Frame, eventually modal
     *
     * @param owner the parent frame
     * @param modal true if this dialog should be modal
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Frame and a dialog title, non
     * modal, non blocking
     *
     * @param owner the parent frame
     * @param title the title of this dialog
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Frame owner, String title) {
        super(owner, title);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Frame, a dialog title and an eventually
     * modal behaviour
     *
     * @param owner the parent frame
     * @param title the title of this dialog
     * @param modal true if this dialog should be modal
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Dialog, non modal, non blocking
     *
     * @param owner the parent dialog
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Dialog owner) {
        super(owner);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Dialog, eventually modal
     *
     * @param owner the parent dialog
     * @param modal true if this dialog should be modal
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Dialog and a dialog title, non
     * modal, non blocking
     *
     * @param owner the parent dialog
     * @param title the title of this dialog
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Dialog owner, String title) {
        super(owner, title);
        init();
    }

    /**
     * Constructs a new instance of the language selection dialog window
     * with a parent Dialog, a dialog title and an eventually
     * modal behaviour
     *
     * @param owner the parent dialog
     * @param title the title of this dialog
     * @param modal true if this dialog should be modal
     *
     * @wbp.parser.constructor
     */
    public LanguageSelectionDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    private void init() {
        // The dialog's texts are fixed English, so its component locale is set to match instead of
        // following the JVM default.
        setLocale(Locale.ENGLISH);

        // Errors while building components are swallowed, so the dialog is still packed and
        // centred, possibly incomplete.
        try {
            initComponents();
        }
        catch(Exception e) {
        }
        // pack must come first: centerOnParent uses the packed size.
        pack();
        centerOnParent();
    }

    private void initComponents() {
        contentPane = (JPanel) getContentPane();
        contentPane.setLayout(layout);

        label.setText("Select language:");
        label.setDisplayedMnemonic('l');
        label.setLabelFor(languageSelector);

        languageSelector.setModel(languageModel);
        languageSelector.setRenderer(new LocaleCellRenderer(this));
        languageSelector.setMaximumRowCount(3);

        buttonSelect.setText("Select");
        buttonSelect.setMnemonic('S');
        buttonSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectButtonPressed = true;
                setVisible(false);
            }
        });

        buttonCancel.setText("Cancel");
        buttonCancel.setMnemonic('C');
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectButtonPressed = false;
                setVisible(false);
            }
        });

        // Enter presses Select through the root pane even where the key listener is not attached.
        getRootPane().setDefaultButton(buttonSelect);

        // One shared listener goes on every focusable control so Escape and Enter work whichever
        // one has focus.
        KeyListener kl = new LanguageSelectionKeyListener(this);
        languageSelector.addKeyListener(kl);
        buttonCancel.addKeyListener(kl);
        buttonSelect.addKeyListener(kl);

        // Widths are doubled for a wider button row. GridLayout gives both cells the same size, so
        // the larger preferred width sets both.
        Dimension selectSize = buttonSelect.getPreferredSize();
        selectSize.width *= 2;
        buttonSelect.setPreferredSize(selectSize);
        Dimension cancelSize = buttonCancel.getPreferredSize();
        cancelSize.width *= 2;
        buttonCancel.setPreferredSize(cancelSize);

        // One column, three rows: label, selector, buttons. Each stretches horizontally (weightx
        // 1, fill BOTH).
        contentPane.add(
            label,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.BOTH,
                new Insets(3, 3, 3, 3),
                0,
                0
                )
            );
        contentPane.add(
            languageSelector,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.BOTH,
                new Insets(3, 3, 3, 3),
                0,
                0
                )
            );

        buttonPanel.setLayout(buttonLayout);
        buttonPanel.add(buttonSelect, null);
        buttonPanel.add(buttonCancel, null);
        contentPane.add(
            buttonPanel,
            new GridBagConstraints(
                0,
                2,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.BOTH,
                new Insets(3, 3, 3, 3),
                0,
                0
                )
            );
    }

    public void centerOnParent() {
        Window               parent = getOwner();
        Dimension            dialogSize = getSize();
        Point                p;

        // getLocationOnScreen throws for a component that is not showing, so a hidden or absent
        // owner falls back to the screen centre.
        if(parent == null || !parent.isShowing()) {
            // Center on screen
            Dimension      screenSize = getToolkit().getScreenSize();
            p = new Point(screenSize.width / 2, screenSize.height / 2);
        }
        else {
            Dimension      parentSize = parent.getSize();

            // Center on parent
            p = parent.getLocationOnScreen();
            p.x += parentSize.width / 2;
            p.y += parentSize.height / 2;
        }

        // Moves the point from the centre to the top-left corner. Screen 1920x1080 with dialog
        // 300x120 gives location (810, 480).
        p.x -= dialogSize.width / 2;
        p.y -= dialogSize.height / 2;

        setLocation(p);
    }

    public void setAvailableLanguages(Locale[] locales) {

        languageModel.removeAllElements();
        for(int i = 0; i < locales.length; i++) {
            languageModel.addElement(locales[i]);
        }
    }

    public Locale executeDialog(String[] languages, Locale defaultLocale) {
        this.setModal(true);
        selectButtonPressed = false;
        ArrayList locales = new ArrayList();
        int selectedIndex = 0;
        // Index 0 is always the empty locale, shown as "<default language>", so languages[i] lands
        // at i + 1. With {"de", "en"} and default "en", selectedIndex is 2. It stays 0 when the
        // default language is not listed.
        locales.add(new Locale("", "", ""));
        for(int i = 0; i < languages.length; i++) {
            String language = languages[i];
            Locale l = new Locale(language, "", "");
            if(!locales.contains(l)) {
                locales.add(l);
                if(defaultLocale.getLanguage().equalsIgnoreCase(language)) {
                    selectedIndex = i + 1;
                }
            }
        }
        this.setAvailableLanguages((Locale[]) locales.toArray(new Locale[locales.size()]));

        if((selectedIndex >= 0) && (selectedIndex < languageModel.getSize())) {
            this.languageSelector.setSelectedIndex(selectedIndex);
        }
        // Blocks until a button hides the dialog, because modality was forced above.
        this.show();

        // Picking "<default language>" returns the empty locale, which the manager then saves with
        // an empty language.
        if(selectButtonPressed) {
            Object res = this.languageSelector.getSelectedItem();
            if(res instanceof Locale) {
                return (Locale) res;
            }
        }

        // Cancel or closing returns the default passed in, never null.
        return defaultLocale;
    }

    /**
     * Simple cell renderer that displays each language in its own language.
     * In case of the empty locale, a default language is shown.
     */
    private static class LocaleCellRenderer extends DefaultListCellRenderer {

        final LanguageSelectionDialog dialog;

        LocaleCellRenderer(LanguageSelectionDialog dialog) {
            this.dialog = dialog;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

            if(value instanceof Locale) {
                Locale                   locale = (Locale) value;
                // The empty locale has an empty display language, so a placeholder is shown
                // instead of " - ".
                if((locale.getDisplayLanguage() == null) || (locale.getDisplayLanguage().trim().length() <= 0)) {
                    value = "<default language>";
                }
                else {
                    // Shows the name in its own language plus the code, e.g. "Deutsch - de".
                    value = locale.getDisplayLanguage(locale)
                        + " - " +
                        locale.getLanguage();
                }
            }

            // Render now due super class
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }


}
