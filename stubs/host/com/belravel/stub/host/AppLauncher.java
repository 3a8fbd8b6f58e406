// The host's part of starting the app here: Robolectric stands in for the device. Starts the stub
// backend, creates the Application, launches the manifest's launcher, optionally opens a link the way
// a tap does (YCUrlResolver), taps views by id name, then prints the visible screen and writes a PNG.
package com.belravel.stub.host;

import java.nio.file.Paths;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import com.belravel.stub.backend.StubBackend;

public final class AppLauncher {

    /**
     * Usage: AppLauncher [URL] [--location LAT,LONG] [--png PATH] then steps in order: --click ID,
     * --type ID=TEXT, --navigate LINK (the screen's web page goes to LINK), --tilt DEGREES (device roll).
     */
    public static void main(String[] args) throws Exception {
        // Robolectric's sandbox loads its own copy of the host classes: hand the arguments on as properties.
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--location")) {
                System.setProperty("launch.location", args[++i]);
            } else if (args[i].equals("--png")) {
                System.setProperty("launch.png", args[++i]);
            } else if (args[i].startsWith("--")) {
                steps.append(args[i].substring(2)).append('\t').append(args[++i]).append('\n');
            } else {
                System.setProperty("launch.url", args[i]);
            }
        }
        System.setProperty("launch.steps", steps.toString());
        StubBackend backend = new StubBackend(Paths.get("stubs/backend/data").toAbsolutePath());
        backend.start();
        Result result = new JUnitCore().run(AppScreen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        backend.shutdown();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
