// Stand-in for the ffmpeg library's command callbacks (same members as ExecuteResponseHandler).
package ffmpeg.command.handler;

import ffmpeg.command.exec.ExecuteResponseHandler;

public interface CommandResponseHandler extends ExecuteResponseHandler {
}
