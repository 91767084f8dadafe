package com.pelvafen.app.start;

import com.pelvafen.app.backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: starts the backend stand-in on 127.0.0.1, points the app at it, then runs
 * the app in Robolectric (its host here) from the manifest's launcher activity.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        // The server is up before the launch runs, so the app finds it when it first connects.
        BackendServer server = BackendServer.shared();
        System.out.println("Backend stand-in at " + server.url());
        Result result = JUnitCore.runClasses(AppLaunch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit code is 0 only when the launch passed. System.exit also ends threads that are
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
