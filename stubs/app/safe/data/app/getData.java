// Stand-in for the native library that holds the app-list server's address: the address is the
// Java system property "applist.url"; without it the answer is "not same", and the screens then
// request no list.
package safe.data.app;

public class getData {

    public String invokeMemberFuncFromNative(getData other) {
        return System.getProperty("applist.url", "not same");
    }
}
