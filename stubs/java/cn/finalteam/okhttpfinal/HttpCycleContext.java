// Stand-in for OkHttpFinal's HttpCycleContext (cn.finalteam.okhttpfinal): an owner of requests, whose task key
// groups the calls that HttpTaskHandler cancels together.
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {

    /** The key under which the requests made with this owner's RequestParams are kept. */
    String getHttpTaskKey();
}
