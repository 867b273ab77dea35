/*
 * Prints events instead of checking them. After open it prints every status, log and alert event.
 * With a profile path, it then sends restart with the file's text and name, then start, then stop,
 * printing each answer and pausing after each step.
 */
package com.vellenor;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/**
 * The start: run as `mvn -q test -Dtest=Launch -Dprofile=FILE`. Opens the app under Robolectric, does
 * Android's part for ProxyService and the Dart screen's part on the channels, and prints what arrives.
 */
public class Launch extends AppTestBase {
    @Test
    public void run() throws Exception {
        open();
        for (String name : new String[]{"status", "logs", "alerts"}) {
            engine.channel("com.vellenor.app/" + name).streamHandler.onListen(null, event -> System.out.println(name + ": " + event));
        }
        settle();
        String profile = System.getProperty("profile");
        if (profile != null) {
            File file = new File(profile);
            // The file name becomes the profile name, so a file home.json is saved under the name
            // home.json.
            Map<String, String> arguments = Map.of("config", Files.readString(file.toPath()), "name", file.getName());
            System.out.println("restart -> " + call("method", "restart", arguments));
            settle();
            System.out.println("start -> " + call("method", "start", null));
            settle();
            System.out.println("stop -> " + call("method", "stop", null));
            settle();
        }
    }

    // Lets main-looper work, started services and background work run for a few seconds.
    private void settle() {
        // The condition never holds, so await always runs all 100 rounds.
        await(() -> false);
    }
}
