/*
 * Sends a method call through the activity's engine messenger to the handler MainActivity
 * registered under CHANNEL_NAME. It returns whatever that handler reported before send returned.
 */
package com.valsavo.jiaoduan;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Dart side: sends a method call to the running activity's engine by channel name. */
public final class DartSide {
    /**
     * Returned when the handler answers notImplemented. Tests compare it by identity, so it cannot
     * be mistaken for any real result.
     */
    public static final Object NOT_IMPLEMENTED = new Object();

    private DartSide() {
    }

    public static Object call(MainActivity activity, String method) {
        // The one-slot array lets the anonymous Result write back. If the handler answers only
        // after send returns, the caller gets "no answer".
        Object[] answer = {"no answer"};
        activity.engine.getDartExecutor().getBinaryMessenger().send(MainActivity.CHANNEL_NAME, new MethodCall(method), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }
}
