// Stand-in for OkHttpFinal's obfuscated twin of HttpCycleContext: the app's base activity and fragment implement
// f_() and are used wherever an HttpCycleContext is wanted, so getHttpTaskKey() answers f_().
package cn.finalteam.okhttpfinal;

public interface e extends HttpCycleContext {

    /** The task key (obfuscated name of getHttpTaskKey). */
    String f_();

    @Override
    default String getHttpTaskKey() {
        return f_();
    }
}
