package com.zenbetro.utils.language;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Represents the language (locale) selection logic.<br>
 * The class handles the persistent, default user language configuration,
 * selection list generation and other functions that support language selection.<br>
 * The class is a singleton pattern implementation to provide global (applicationwise)
 * access.
 */
public class LanguageManager {

    // Stores the user language settings.
    private static final File languageSelectionProperties =
        (File)AccessController.doPrivileged(
            new PrivilegedAction() {
                // The path is resolved once, inside a privileged block, because reading user.home
                // can require a permission the calling code may lack. The file sits in a fixed
                // subdirectory of the user's home.
                public Object run() {
                    return new File(
                        new File(System.getProperty("user.home"), ".efficient_soft"),
                        "language_selection.properties"
                    );
                }
            }
        );
    /**
     * saveLocaleToConf writes these keys and getLocaleFromConf reads them. Renaming one makes
     * existing files lose that field, and a missing language key means the user is asked again.
     */
    private static final String PROPERTY_LANGUAGE = "locale.selected.language";
    private static final String PROPERTY_COUNTRY = "locale.selected.country";
    private static final String PROPERTY_VARIANT = "locale.selected.variant";

    /**
     * Created eagerly when the class loads, so getInstance needs no lazy initialisation. Nothing
     * here synchronises access to selectedLocale.
     */
    private static LanguageManager instance = new LanguageManager();

    /**
     * null means nothing is resolved yet in this run. The resolving getSelectedLocale sets it and
     * from then on reuses it.
     */
    private Locale selectedLocale = null;

    private LanguageManager() { }

    public static LanguageManager getInstance() {
        return instance;
    }

    /**
     * Returns the selected locale.<br>
     * Returns an empty locale if no language has been selected yet.
     *
     * @return the selected locale, possibly an empty locale
     */
    public Locale getSelectedLocale() {
        // Gives a fresh empty locale instead of null, so callers can use the result directly. This
        // overload never reads the file or opens a dialog.
        if (selectedLocale == null) {
            return new Locale("", "", "");
        } else {
            return selectedLocale;
        }
    }

    /**
     * Returns the selected locale.<br>
     * If the locale is not selected yet, the method calls the method getLocaleFromConf<br>
     * to read the locale from the configuration file. If still not set, it will ask the user.
     *
     * @param bundleName the bundle name to check language availability
     * @param classLoader the class loader used to find the bundle
     * @param parentComponent the parent component to locate the language selection dialog
     * @param forceUserQuestion true to ask the user even if a locale is already known
     *
     * @return the selected locale
     *
     * @see #getSelectedLocale
     * @see #getLocaleFromConf
     */
    public Locale getSelectedLocale(String bundleName, ClassLoader classLoader,
            Component parentComponent, boolean forceUserQuestion) {

        // A cached choice is returned immediately unless the caller forces the question.
        if (! forceUserQuestion) {
            if (selectedLocale != null) {
                return selectedLocale;
            }
        }

        // Ask the configuration file.
        if (selectedLocale == null) {
            // The file is read only when nothing is cached. With forceUserQuestion the loaded
            // value is not returned; it becomes the preselected entry of the dialog.
            selectedLocale = getLocaleFromConf();
            if (! forceUserQuestion) {
                if (selectedLocale != null) {
                    return selectedLocale;
                }
            }
        }

        // Search all available languages.
        String[] langsFound = findAvailableLanguages(bundleName, classLoader);

        // Not found - use default.
        if (langsFound == null || langsFound.length == 0) {
            // When no ISO language has a matching bundle, the JVM default is used without asking.
            // It is still saved, so later runs take it from the file and show no prompt.
            selectedLocale = Locale.getDefault();
        }
        // Got it - ask the user.
        else {
            // The dialog preselects the cached or stored locale, else the JVM default. Cancel or
            // closing the dialog returns that same locale.
            selectedLocale = getLocaleFromUser(parentComponent, langsFound,
                (selectedLocale == null) ? Locale.getDefault() : selectedLocale);
        }

        // Save it.
        saveLocaleToConf();

        // Return it.
        return selectedLocale;
    }

    /**
     * Allows the end user to select a language interactively. The dialog is shown modal.
     *
     * @param parentComponent the parent component to locate the language selection dialog
     * @param chooseFrom the array of language iso codes to choose from
     * @param defaultLocale the locale to display the dialog in (and default)
     *
     * @return the selected language locale
     *
     * @see #findAvailableLanguages
     * @see #getLocaleFromConf
     * @see #saveLocaleToConf
     */
    private Locale getLocaleFromUser(Component parentComponent, String[] chooseFrom, Locale defaultLocale) {
        // Determine the parent component (if the one given is not a window, then it's the window
        // ancestor or null if no window exists, if the given is a window, use it directly).
        Component wnd =
            (parentComponent != null) ? SwingUtilities.getWindowAncestor(parentComponent) : null;
        if (wnd == null) {
            wnd = parentComponent;
        }

        // Create the dialog.
        LanguageSelectionDialog dlg;
        if (wnd instanceof Frame) {
            dlg = new LanguageSelectionDialog(
                (Frame)wnd,
                "Language selection",
                true
            );
        } else if (wnd instanceof Dialog) {
            dlg = new LanguageSelectionDialog(
                (Dialog)wnd,
                "Language selection",
                true
            );
        } else {
            dlg = new LanguageSelectionDialog(
                (Frame)null,
                "Language selection",
                true
            );
        }

        // Show to the end user and returns the selected language.
        return dlg.executeDialog(
            chooseFrom,
            (defaultLocale == null) ? Locale.getDefault() : defaultLocale
        );
    }

    /**
     * Stores the current selected language in the corresponding file.
     *
     * @see #languageSelectionProperties
     */
    private void saveLocaleToConf() {
        // Check file / directory.
        if (languageSelectionProperties.exists()
            && (! languageSelectionProperties.isFile()
                || ! languageSelectionProperties.canWrite())) {
            // A directory, or an unwritable file, at this path is left untouched. The choice then
            // lasts only for this run.
            return; // Cannot write to file
        }
        if (! languageSelectionProperties.exists()) {
            File dir = languageSelectionProperties.getParentFile();
            // Parent directories are created only on the first save, when the file does not exist
            // yet.
            if (! dir.exists() && ! dir.mkdirs()) {
                return; // Cannot create directory
            }
        }

        // Encode language settings.
        Properties props = new Properties();
        // Locale getters give "" for absent parts, so all three keys are always written. An empty
        // country or variant reads back as "".
        props.setProperty(PROPERTY_LANGUAGE, selectedLocale.getLanguage());
        props.setProperty(PROPERTY_COUNTRY, selectedLocale.getCountry());
        props.setProperty(PROPERTY_VARIANT, selectedLocale.getVariant());

        // Store and ignore errors.
        FileOutputStream fos = null;
        // Saving is best effort: any write error is swallowed and never reaches the caller.
        try {
            fos = new FileOutputStream(languageSelectionProperties);
            props.store(fos, "Efficient Software Systems Language selection settings");
        } catch (Exception ioer) { // Ignore any exception
        } finally {
            try {
                fos.close();
            } catch (Exception e) { }
        }
    }

    /**
     * Retrieves the user language selection from the corresponding propertiesfile.
     *
     * @return the locale from configuration
     *
     * @see #languageSelectionProperties
     */
    private Locale getLocaleFromConf() {
        // Runs privileged so the file under the user's home can be read even when the calling code
        // lacks file permission.
        return (Locale)AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    // File exists and is readable.
                    if (languageSelectionProperties.exists()
                        && languageSelectionProperties.isFile()
                        && languageSelectionProperties.canRead()) {
                        // Read it.
                        FileInputStream fin = null;
                        Properties props = new Properties();
                        try {

                            fin = new FileInputStream(languageSelectionProperties);
                            props.load(fin);

                        } catch (IOException ioer) { // Ignore
                            // A file that cannot be loaded is treated like a missing one: null, so
                            // the caller goes on to ask the user.
                            return null;
                        } finally {
                            try {
                                fin.close();
                            } catch (Exception e) { }
                        }

                        // Try to decode its information.
                        String language = props.getProperty(PROPERTY_LANGUAGE);
                        String country = props.getProperty(PROPERTY_COUNTRY);
                        String variant = props.getProperty(PROPERTY_VARIANT);

                        // Only the language is required. A file with just language=de yields new
                        // Locale("de", "", "").
                        if (language == null) {
                            // Essential info is missing.
                            return null;
                        }
                        if (country == null) {
                            country = "";
                        }
                        if (variant == null) {
                            variant = "";
                        }

                        // Return it.
                        return new Locale(language, country, variant);
                    }
                    // The file is absent, is not a regular file, or is unreadable.
                    return null;
                }
            }
        );
    }

    /**
     * Returns the available langage countryless iso codes.<br>
     * This is based upon the currently available languages in the system
     * and the available resource bundles given.
     *
     * @param bundleName the bundle name to check language availability
     * @param classLoader the class loader used to find the bundle
     *
     * @return the array of the available language iso codes
     */
    private String[] findAvailableLanguages(String bundleName, ClassLoader classLoader) {
        // One getBundle call per entry of Locale.getISOLanguages(), which runs to a few hundred
        // codes. It runs privileged so the class loader may read the bundle resources.
        return (String[])AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    // Store the matching languages as ArrayList.
                    ArrayList matchingLanguages = new ArrayList();

                    // Loop through all available iso languages.
                    String[] langs = Locale.getISOLanguages();
                    for (int i = 0; i < langs.length; i++) {
                        String language = langs[i];

                        // Has a resource bundle?
                        Locale lc = new Locale(language, "", "");
                        Locale bundleLocale = null;

                        try {

                            // getBundle falls back to the bundle of the JVM default locale, or to
                            // the base bundle, when none exists for lc. A normal return therefore
                            // proves nothing, hence the language comparison below. With default
                            // "de" and no bundle for "xx", the bundle found reports "de" and "xx"
                            // is skipped.
                            bundleLocale = ResourceBundle.getBundle(bundleName, lc, classLoader).getLocale();

                        } catch (Exception e) { /* Ignore = resource bundle not found */
                            // getBundle threw, so neither this language nor any fallback has a
                            // bundle; the language is skipped.
                            continue;
                        }

                        // Store the language on match.
                        // TODO Investigate the case when the locale found is different from the locale expected
                        if (bundleLocale.getLanguage().equalsIgnoreCase(language)) {
                            matchingLanguages.add(language);
                        }

                    }

                    // Return the matching languages.
                    return (String[])matchingLanguages.toArray(new String[matchingLanguages.size()]);
                }
            }
        );
    }

    /**
     * Shows the language selection dialog.
     *
     * @param args the command language arguments
     */
    public static void main(String[] args) {
        // This bundle name is used unless the specification version parses below 1.4. "1.8" parses
        // as 1.8 and "11" as 11.0; a value that fails to parse keeps this name.
        String testingBundle = "sun.text.resources.LocaleElements";
        try {
            if (Double.parseDouble(System.getProperty("java.specification.version")) < 1.4) {
                testingBundle = "java.text.resources.LocaleElements";
            }
        } catch(Exception e) { }

        // Forcing the question shows the dialog even when a choice is saved. A null parent centres
        // it on the screen.
        LanguageManager.getInstance().getSelectedLocale(
            testingBundle,
            ClassLoader.getSystemClassLoader(),
            null,
            true
        );
        // The dialog is only hidden, never disposed, so without this the AWT threads would keep
        // the JVM running.
        System.exit(0);
    }

}
