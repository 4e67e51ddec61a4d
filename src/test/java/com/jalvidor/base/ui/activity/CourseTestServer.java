package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The stand-in server for the course screens' tests: it answers from a copy of stubs/server/data,
 * which a test may change with answer() until reset(). Start it before the application starts
 * (in a static @BeforeClass), so that the app's base URL points at it.
 */
class CourseTestServer {

    private final File data;
    private final Map<File, byte[]> changed = new HashMap<>();
    final StandInServer server;

    CourseTestServer() throws IOException {
        data = Files.createTempDirectory("standin").toFile();
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        server = new StandInServer(data).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    void stop() {
        server.stop();
        System.clearProperty("eln.server");
    }

    void answer(String path, String json) throws IOException {
        File file = new File(data, path);
        if (!changed.containsKey(file)) {
            changed.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts back the answers that answer() changed.
     */
    void reset() throws IOException {
        for (Map.Entry<File, byte[]> entry : changed.entrySet()) {
            if (entry.getValue() == null) {
                entry.getKey().delete();
            } else {
                Files.write(entry.getKey().toPath(), entry.getValue());
            }
        }
        changed.clear();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * True when a shown TextView under root has exactly this text.
     */
    static boolean shows(View root, String text) {
        return shown(root, text) != null;
    }

    /**
     * The shown TextView under root with exactly this text, or null.
     */
    static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
