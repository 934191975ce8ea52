package com.valsavo.jiaoduan;

import n8.k_2;
import n8.l_2;

/** Plays the Dart side: sends a method call to the running activity's engine by channel name. */
public final class DartSide {
    public static final Object NOT_IMPLEMENTED = new Object();

    private DartSide() {
    }

    public static Object call(MainActivity activity, String method) {
        Object[] answer = {"no answer"};
        activity.engine.o().o().send(MainActivity.CHANNEL_NAME, new k_2(method), new l_2.d_2() {
            @Override
            public void a(Object result) {
                answer[0] = result;
            }

            @Override
            public void c() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }
}
