// Stand-in for OkHttpFinal's FileDownloadCallback (cn.finalteam.okhttpfinal): told on the main thread whether
// HttpRequest's download ended with the file in place (c, onDone) or failed (b, onFailure).
package cn.finalteam.okhttpfinal;

public class FileDownloadCallback {

    public FileDownloadCallback() {
    }

    /** The download failed; the target file was not written (onFailure). */
    public void b() {
    }

    /** The whole body is in the target file (onDone). */
    public void c() {
    }
}
