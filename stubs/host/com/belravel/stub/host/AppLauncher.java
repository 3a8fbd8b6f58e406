// The host's part of starting the app here: Robolectric stands in for the device. Starts the stub
// backend, creates the Application, launches the manifest's launcher, optionally opens a link the way
// a tap does (YCUrlResolver), taps views by id name, then prints the visible screen and writes a PNG.
package com.belravel.stub.host;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import com.belravel.stub.backend.StubBackend;

public final class AppLauncher {
    static String url;
    static final List<String> clicks = new ArrayList<>();
    static String png = "target/screen.png";

    /** Usage: AppLauncher [URL] [--click VIEW_ID_NAME]... [--png PATH] */
    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        for (int i = 0; i < rest.size(); i++) {
            String arg = rest.get(i);
            if (arg.equals("--click")) {
                clicks.add(rest.get(++i));
            } else if (arg.equals("--png")) {
                png = rest.get(++i);
            } else {
                url = arg;
            }
        }
        StubBackend backend = new StubBackend(Paths.get("stubs/backend/data").toAbsolutePath());
        backend.start();
        Result result = new JUnitCore().run(AppScreen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        backend.shutdown();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
