// Stand-in for OkHttpFinal's FileDownloadCallback (cn.finalteam.okhttpfinal): told on the main thread whether
// HttpRequest's download ended with the file in place (onDone) or failed (onFailure).
package cn.finalteam.okhttpfinal;

public class FileDownloadCallback {

    public FileDownloadCallback() {
    }

    /** The download failed; the target file was not written. */
    public void onFailure() {
    }

    /** The whole body is in the target file. */
    public void onDone() {
    }
}
