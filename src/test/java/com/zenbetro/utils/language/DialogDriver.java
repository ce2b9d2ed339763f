package com.zenbetro.utils.language;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Acts as the user of the modal language selection dialog in tests: the call that
 * shows the dialog blocks, so it runs on a helper thread while the test answers
 * the dialog on the event thread. All waits are bounded.
 */
final class DialogDriver {

    static final String BUNDLE = "com.zenbetro.utils.language.TestMessages";
    /**
     * The same file the manager reads and writes in the user's home directory, so these tests
     * delete and overwrite the real saved choice.
     */
    static final File SETTINGS = new File(
        new File(System.getProperty("user.home"), ".efficient_soft"),
        "language_selection.properties"
    );

    private static final long TIMEOUT_SECONDS = 10;

    private DialogDriver() { }

    /** Runs the call, waits for the dialog it shows, lets the user act, returns the call's result. */
    static <T> T answer(Callable<T> call, Consumer<LanguageSelectionDialog> user) throws Exception {
        Future<T> result = start(call);
        LanguageSelectionDialog dialog = showingDialog();
        // Runs on the event thread; an assertion failing inside the user action comes back wrapped
        // in an InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(() -> user.accept(dialog));
        // If the user action leaves the dialog open, this throws TimeoutException after 10 seconds
        // instead of hanging.
        return result.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /** Runs a call that must return without showing a dialog (a dialog would block it). */
    static <T> T withoutDialog(Callable<T> call) throws Exception {
        return start(call).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    static Properties savedSettings() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(SETTINGS)) {
            props.load(in);
        }
        return props;
    }

    /** Writes the settings file as an earlier run would have left it. */
    static void saveSettings(Properties props) throws Exception {
        SETTINGS.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(SETTINGS)) {
            props.store(out, null);
        }
    }

    private static <T> Future<T> start(Callable<T> call) {
        // Daemon thread, so a call still blocked in a modal dialog after a timeout does not keep
        // the JVM alive.
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "dialog caller");
            t.setDaemon(true);
            return t;
        });
        Future<T> result = executor.submit(call);
        // The submitted call still runs; shutdown only lets the thread end once it finishes, so no
        // idle executor is left per call.
        executor.shutdown();
        return result;
    }

    private static LanguageSelectionDialog showingDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // Window.getWindows also lists hidden windows left by earlier calls, so only a
                // showing dialog counts.
                if (w instanceof LanguageSelectionDialog && w.isShowing()) {
                    return (LanguageSelectionDialog) w;
                }
            }
            // Polls every 50 ms, up to the same 10-second limit.
            Thread.sleep(50);
        }
        throw new AssertionError("the language selection dialog was not shown");
    }
}
