/*
 * Runs a second NAT client in this process. It loads every com.vivo.nat class again through a
 * class loader that defines them itself, so their static state is kept apart from the app's own
 * copy. The constructor copies the dispatcher URL and public key from this process's copy, which
 * StandIns sets, so a StandIns must exist first. It then installs a proxy ControlListener that
 * queues each callback. start, await and release drive the copy by reflection, and field sets any
 * public static field of it.
 */
package com.vivo.remoteassistance;

import static org.junit.Assert.fail;

import android.content.Context;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.util.SecurityHelper;
import com.vivo.testing.LocalHttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other phone of a pairing, in this process: its own copy of the NAT client (com.vivo.nat,
 * whose state is all static) in a class loader of its own, with what its listener hears queued.
 */
public class SecondPhone {
    private final ClassLoader loader;
    /**
     * Each element is a callback's method name followed by its arguments. The NAT client's threads
     * fill the queue and await drains it.
     */
    private final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();

    public SecondPhone() throws Exception {
        final ClassLoader parent = getClass().getClassLoader();
        loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes outside com.vivo.nat come from the parent, so types such as Context and
                // Socket are shared with the test.
                if (!name.startsWith("com.vivo.nat.")) {
                    return super.loadClass(name, resolve);
                }
                // The lock and the findLoadedClass check keep a name from being defined twice when
                // two threads load it at once, which defineClass would reject.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    if (type == null) {
                        // The bytes come from the parent's class file, so the copy runs the same
                        // code and only its statics differ.
                        byte[] bytes = read(parent.getResourceAsStream(name.replace('.', '/') + ".class"));
                        type = defineClass(name, bytes, 0, bytes.length);
                    }
                    return type;
                }
            }
        };
        field("com.vivo.nat.client.NatClientBootstrap", "remoteAssistanceUrl", NatClientBootstrap.remoteAssistanceUrl);
        field("com.vivo.nat.client.util.SecurityHelper", "publicKey", SecurityHelper.publicKey);
        Class<?> listener = loader.loadClass("com.vivo.nat.client.control.ControlListener");
        Object proxy = Proxy.newProxyInstance(loader, new Class<?>[]{listener}, (self, method, args) -> {
            // Arrays.copyOf pads the name with nulls to leave one slot per argument, and the
            // arguments are copied into those slots.
            Object[] event = Arrays.copyOf(new Object[]{method.getName()}, 1 + (args == null ? 0 : args.length));
            if (args != null) {
                System.arraycopy(args, 0, event, 1, args.length);
            }
            heard.add(event);
            return null;
        });
        Class<?> controller = loader.loadClass("com.vivo.nat.client.control.NatController");
        Object instance = controller.getMethod("getInstance").invoke(null);
        controller.getMethod("setListener", listener).invoke(instance, proxy);
    }

    public void field(String type, String name, Object value) throws Exception {
        loader.loadClass(type).getField(name).set(null, value);
    }

    /** Registers as NatClientBootstrap.start does on a phone, joining otherSessionId unless it is empty. */
    public void start(final Context context, final String otherSessionId) {
        // start returns at once while registration runs on a new thread. A failure is queued as a
        // "start failed" event rather than thrown.
        new Thread(() -> {
            try {
                loader.loadClass("com.vivo.nat.client.NatClientBootstrap").getMethod("start", Context.class, String[].class)
                        .invoke(null, context, new String[]{"860000000000002", "second-phone", otherSessionId});
            } catch (Exception e) {
                heard.add(new Object[]{"start failed", e});
            }
        }).start();
    }

    /** The next callback of the given name, with its arguments after the name. */
    public Object[] await(String callback) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The 30 s deadline covers the whole wait, not each event. Events with other names are
        // taken off the queue and dropped, so a later call can no longer find them.
        for (Object[] event; (event = heard.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (event[0].equals(callback)) {
                return event;
            }
        }
        // fail throws, so the return below it is never reached.
        fail("the second phone never heard " + callback);
        return null;
    }

    public void release() throws Exception {
        loader.loadClass("com.vivo.nat.client.NatClientBootstrap").getMethod("release").invoke(null);
    }

    /**
     * A class file that is missing or can't be read ends as ClassNotFoundException, which is what
     * loadClass callers expect.
     */
    private static byte[] read(InputStream in) throws ClassNotFoundException {
        try (InputStream stream = in) {
            return LocalHttpServer.readAll(stream);
        } catch (IOException | NullPointerException e) {
            throw new ClassNotFoundException("no class file", e);
        }
    }
}
