package com.galnorex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.slideshowtransition.host.ContentServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the content server, storage access, and waiting for background work.
 */
public class TestSupport {
    static ContentServer server;

    /**
     * Points AppPaths at the content server of stubs/content, started once.
     */
    static void useServer() throws IOException {
        if (server == null) {
            server = ContentServer.start(new File("stubs/content"), 0);
        }
        System.setProperty("slideshow.server", server.getUrl());
    }

    /**
     * Points AppPaths at a closed port of this machine.
     */
    static void useNoServer() {
        System.setProperty("slideshow.server", "http://127.0.0.1:9");
    }

    static Application grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /**
     * Runs the main looper until the condition holds, failing after the given seconds.
     */
    static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
