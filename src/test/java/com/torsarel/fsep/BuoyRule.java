/*
 * A JUnit rule that, before each test, reads a pings resource, builds a Buoy over a temporary
 * folder with the given options and starts it. Afterwards it stops the Buoy and deletes the
 * folder.
 */
package com.torsarel.fsep;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import standin.Buoy;

/** The buoy stand-in for one test, sending the pings of a test resource file. */
public class BuoyRule extends ExternalResource {
    private final String pingsResource;
    private final HashMap<String, String> options = new HashMap<>();
    private final TemporaryFolder folder = new TemporaryFolder();
    public Buoy buoy;

    /** Options as the stand-in's command line takes them, e.g. "a7=0x2d". */
    public BuoyRule(String pingsResource, String... options) {
        this.pingsResource = pingsResource;
        // Each option splits at "=": "a7=0x2d" maps a7 to 0x2d, a repeated key keeps its last
        // value, and an option without "=" throws.
        for (String option : options) this.options.put(option.split("=")[0], option.split("=")[1]);
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Looked up from the classpath root; the folder exists before the Buoy is given it.
        List<String> lines = Files.readAllLines(Paths.get(getClass().getResource("/" + pingsResource).toURI()));
        buoy = new Buoy(lines, folder.getRoot(), options);
        buoy.start();
    }

    @Override
    protected void after() {
        try {
            buoy.stop();
        } catch (Exception e) {
            // after cannot throw checked exceptions; if stop fails, the folder is left in place.
            throw new RuntimeException(e);
        }
        folder.delete();
    }

    /** Whether the buoy has received the command, with the data when one is given. */
    public boolean received(int command, Integer data) {
        synchronized (buoy.commands) {
            // Entries compare the command at index 0 and the data at index 1, all under the list's
            // lock. A null data matches any data for that command.
            return buoy.commands.stream().anyMatch(c -> c[0] == command && (data == null || c[1] == data));
        }
    }
}
