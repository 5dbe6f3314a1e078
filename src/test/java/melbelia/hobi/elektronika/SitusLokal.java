/*
 * Starts the JDK's HttpServer on a free loopback port and serves files from stubs/site, read
 * relative to the working directory. Inside each served HTML file the fixed local address is
 * rewritten to this server's own base. The constructor also points the app's site preference at
 * the server. tunggu lets tests wait for background loads under Robolectric's paused main looper,
 * and field and setField reach private fields, including inherited ones.
 */
package melbelia.hobi.elektronika;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Serves stubs/site on loopback for the tests, with its fixed image address pointed here. */
class SitusLokal {
    final HttpServer server;
    final String base;

    SitusLokal() throws Exception {
        // Port 0 lets the system pick a free port, and the real one is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // A directory path such as "/" is served as its index.html.
                File f = new File("stubs/site" + ex.getRequestURI().getPath());
                if (f.isDirectory()) f = new File(f, "index.html");
                // A missing file gets an empty body and a 404.
                byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                // Only HTML is rewritten, so its links point to this server and not to the fixed
                // address. Images and other files go out unchanged.
                if (f.getName().endsWith(".html"))
                    body = new String(body, StandardCharsets.UTF_8).replace("http://localhost:8765/", base)
                        .getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no body, so the empty write below sends
                // nothing.
                ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                OutputStream o = ex.getResponseBody();
                o.write(body);
                o.close();
            }
        });
        server.start();
        arahkan(base);
    }

    /** Points the app's site preference at an address. */
    static void arahkan(String situs) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(MainActivity.prefSitus, situs).commit();
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static void tunggu(Callable<Boolean> syarat) throws Exception {
        // The deadline is in real time, not looper time.
        long akhir = System.currentTimeMillis() + 15000;
        while (!syarat.call()) {
            if (System.currentTimeMillis() > akhir) throw new AssertionError("timed out");
            // Moves the clock on too, for the delayed messages of background loopers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Real sleeping gives the worker thread time to reach the server.
            Thread.sleep(10);
        }
        // A final idle runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object o, String nama) throws Exception {
        return medan(o, nama).get(o);
    }

    static void setField(Object o, String nama, Object nilai) throws Exception {
        medan(o, nama).set(o, nilai);
    }

    private static Field medan(Object o, String nama) throws Exception {
        // Walks up from the object's own class, so a field declared in a superclass is found too.
        // Once no superclass is left, the last NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nama);
                // Makes private fields readable and writable.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
