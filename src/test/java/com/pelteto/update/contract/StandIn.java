package com.pelteto.update.contract;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelteto.update.UpdateService;
import com.pelteto.update.contract.managers.AbstractManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

/**
 * Test helper: does the host's part, as the example does, for the stand-in service of stubs/.
 */
final class StandIn {

    /**
     * Starts the stand-in and lets the bind intent reach it.
     */
    static void start() {
        Intent intent = MessengerConfig.getServiceBindIntent();
        UpdateService service = Robolectric.setupService(UpdateService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /**
     * Calls bind from a worker thread while the main looper delivers the connection callback.
     */
    static boolean bind(AbstractManager manager) throws Exception {
        FutureTask<Boolean> binding = new FutureTask<>(() -> manager.bind(RuntimeEnvironment.getApplication()));
        new Thread(binding).start();
        while (!binding.isDone()) {
            idle();
            Thread.sleep(10);
        }
        return binding.get();
    }

    /**
     * Delivers the requests to the stand-in and its answers to the managers.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
