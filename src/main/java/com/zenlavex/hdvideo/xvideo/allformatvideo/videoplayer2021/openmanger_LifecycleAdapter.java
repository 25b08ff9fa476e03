/*
 * Passes process lifecycle events to openmanger, running its onStart for ON_START and ignoring
 * every other event as well as the any-event pass.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class openmanger_LifecycleAdapter implements GeneratedAdapter {
    final openmanger target;

    openmanger_LifecycleAdapter(openmanger target2) {
        this.target = target2;
    }

    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, onStart runs only if the logger approves it, so one event
            // dispatch cannot call it twice.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.target.onStart();
            }
        }
    }
}
