// Stand-in for the ffmpeg library: runs the system ffmpeg, one command at a time, and reports on the main thread.
package ffmpeg.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ffmpeg.command.exec.ExecuteResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpeg {
    private static FFmpeg instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ffmpeg");
        t.setDaemon(true);
        return t;
    });

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Loads the library: checks that an ffmpeg executable is on the PATH. */
    public void load() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return;
            }
        }
        Log.w("ffmpeg", "no ffmpeg executable on the PATH");
    }

    /** Queues "ffmpeg args..."; the handler hears onStart, onProgress per line, onSuccess or onFailure, onFinish. */
    public void execute(final String[] args, final ExecuteResponseHandler handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> run(args, handler, mainHandler));
    }

    private void run(String[] args, final ExecuteResponseHandler handler, Handler mainHandler) {
        mainHandler.post(handler::onStart);
        StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.addAll(Arrays.asList(args));
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                final String progress = line;
                mainHandler.post(() -> handler.onProgress(progress));
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
            exitCode = -1;
        }
        final String message = output.toString();
        final boolean success = exitCode == 0;
        mainHandler.post(() -> {
            if (success) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
            handler.onFinish();
        });
    }
}
