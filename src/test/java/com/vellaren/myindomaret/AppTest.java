package com.vellaren.myindomaret;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vellaren.myindomaret.response.login.LoginObj;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.utils.SettingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server for each test, no stored login, and a way to let the
 * app's background tasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret123";

    @Before
    public void freshStart() throws Exception {
        StandInServer.restart();
        // SettingUtil keeps the first activity it was given; each test starts with its own files.
        Field instance = SettingUtil.class.getDeclaredField("settingUtil");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks run; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs the seed account in through the app's own service and stores it as LoginActivity does. */
    public static String signIn(Activity activity) throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("email", EMAIL);
        param.put("password", PASSWORD);
        LoginObj login = new UserService(activity).login(param);
        SettingUtil util = SettingUtil.getInstance(activity);
        util.setProperty("full_name", login.getResult().getFullName());
        util.setProperty("email", login.getResult().getEmail());
        util.setProperty("token", login.getResult().getToken());
        util.updateSettings();
        return login.getResult().getToken();
    }

    /** Stops the stand-in and answers every request on its port with this body instead; stop it after. */
    public static HttpServer answerEverything(final int status, final String body) throws Exception {
        StandInServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", StandInServer.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
