package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite in MicroEmulator without a window, from its classes and
 * a descriptor, and runs a play (a static method of a test class) inside it:
 * the play is loaded by the suite's own class loader, so each start begins
 * with the game's classes fresh, as on a phone, while the record stores stay.
 */
final class Suite {
    /**
     * nanoTime gives each JVM its own home, so parallel runs never share record stores.
     */
    private static final File HOME = new File(System.getProperty("java.io.tmpdir"), "program-test-" + System.nanoTime());

    static {
        // MicroEmulator keeps the record stores under the user's home, read once
        HOME.mkdirs();
        // This has to happen before MicroEmulator first reads user.home, which is why it sits in
        // the static block.
        System.setProperty("user.home", HOME.getPath());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                delete(HOME);
            }
        });
    }

    private Suite() {}

    /** On a new phone (no records): starts the suite, runs the play, ends the suite; extra descriptor lines such as "UNITYDEMOMODE: 1". */
    static void play(Class<?> test, String play, String... properties) throws Exception {
        // Removing this folder drops every record store, which is what makes the phone new.
        delete(new File(HOME, ".microemulator"));
        playAgain(test, play, properties);
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. listFiles is null for a
     * plain file, and failures are ignored.
     */
    private static void delete(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            delete(in[i]);
        }
        f.delete();
    }

    /** Starts the suite again on the same phone, with the records that the last play left. */
    static void playAgain(Class<?> test, String play, String... properties) throws Exception {
        File jad = File.createTempFile("program", ".jad", HOME);
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-1: Program,,unnamed.GameMidlet\nMIDlet-Name: Program\nMIDlet-Vendor: Program developers\n"
                    + "MIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
            for (String p : properties) {
                out.write(p + "\n");
            }
        }
        // A MIDlet left over from the last play would pass a null check, so the new one must also
        // differ from this one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // These paths are relative, so the tests must run from the project root.
        String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath();
        Headless.main(new String[] {"--quiet", "--rms", "file", "--appclasspath", classes, "--appclassloader", "delegating",
            "--propertiesjad", jad.getPath(), "unnamed.GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || midlet == before) {
            throw new AssertionError("the suite did not start");
        }
        try {
            // Loading the test through the MIDlet's loader makes the play use the running suite's
            // game classes and statics, not the JUnit loader's copies.
            Method m = Class.forName(test.getName(), true, midlet.getClass().getClassLoader()).getMethod(play);
            m.invoke(null);
        } catch (InvocationTargetException e) {
            // Errors, including failed asserts, are wrapped because only an Exception can be
            // thrown here.
            throw (Exception) (e.getCause() instanceof Error ? new Exception(e.getCause()) : e.getCause());
        } finally {
            // destroyApp is protected; it is called with true so the suite ends even after a
            // failed play.
            Method destroy = MIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
            destroy.setAccessible(true);
            destroy.invoke(midlet, true);
        }
    }
}
