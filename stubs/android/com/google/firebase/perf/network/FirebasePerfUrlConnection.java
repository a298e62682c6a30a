// Stand-in for Firebase Performance (not served on Maven Central): measures nothing and hands
// back the connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
