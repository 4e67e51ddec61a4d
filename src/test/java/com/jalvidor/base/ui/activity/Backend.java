package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The stand-in server on a copy of stubs/server/data, so that a test can change an answer; the app
 * finds it through "eln.server".
 */
final class Backend {

    final StandInServer server;
    private final File data;

    private Backend(File data) throws IOException {
        this.data = data;
        server = new StandInServer(data).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    static Backend start() throws IOException {
        Path from = new File("stubs/server/data").toPath();
        Path to = Files.createTempDirectory("standin");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return new Backend(to.toFile());
    }

    void stop() {
        server.stop();
        System.clearProperty("eln.server");
    }

    /**
     * Answers path (a data file name such as "certification/center/login.POST.json") with json.
     */
    void answer(String path, String json) throws IOException {
        Files.write(new File(data, path).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a file (e.g. a course package or a PDF) under path.
     */
    void serve(String path, byte[] bytes) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * Runs the main looper until done holds (the app's requests answer on other threads).
     */
    static void await(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.call();
        }
        assertTrue(ok);
    }
}
