/*
 * Installs a dynamic proxy as FLog's interface, recording each method name with its last argument,
 * and checks that FLog forwards calls only while an interface is set.
 */
package com.jalvidor.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class FLogTest {

    @Test
    public void forwardsToInstalledInterfaceOnly() {
        final List<String> calls = new ArrayList<>();
        FLogInterface recorder = (FLogInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FLogInterface.class}, (proxy, method, args) -> {
                    // For wtf the last argument is the boolean, so the entry is "wtf:true", not
                    // the message.
                    calls.add(method.getName() + (args == null ? "" : ":" + args[args.length - 1]));
                    return method.getName().equals("getCurrentLogPath") ? "/log/path" : null;
                });
        // With no interface, d is dropped and getCurrentLogPath gives null rather than failing.
        FLog.setLogInterface(null);
        FLog.d("tag", "lost");
        assertNull(FLog.getCurrentLogPath());

        FLog.setLogInterface(recorder);
        FLog.d("tag", "hello");
        FLog.wtf("tag", "boom", true);
        assertEquals("/log/path", FLog.getCurrentLogPath());
        // Cleared again so the static interface does not leak into other tests.
        FLog.setLogInterface(null);

        assertEquals("[d:hello, wtf:true, getCurrentLogPath]", calls.toString());
    }
}
