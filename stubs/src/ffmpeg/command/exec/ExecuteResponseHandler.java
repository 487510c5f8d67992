// Stand-in for the ffmpeg library's command callbacks, called on the main thread.
package ffmpeg.command.exec;

public interface ExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
