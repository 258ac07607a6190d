package com.valsalia.mdm.relative;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port, points MdmServerEnv at it, adds the Google account
 * USER with a token, stores it as the User and registers it on the server.
 */
public class ServerRule extends ExternalResource {
    public static final String USER = "rita@gmail.com";

    public final StandInServer server = new StandInServer();
    public Application app;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.start();
        MdmServerEnv env = MdmServerEnv.get(app);
        env.apiUrl = base + "/api";
        env.demApiUrl = base + "/dem";
        env.aerogearUrl = base + "/push";

        account(USER);
        User user = new User();
        user.setUsername(USER);
        user.setFirstname("Rita");
        user.setLastname("Lane");
        user.save();
        server.addRelative(USER, "Rita", "Lane");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A Google account of the device with a token for the app's scope. */
    public void account(String name) {
        Account account = new Account(name, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:email", "token-" + name);
    }

    /** A senior known to the server, linked active to USER, and stored locally when store is true. */
    public Senior senior(String username, boolean store) {
        server.addSenior(username, username.toUpperCase(), "Doe", null);
        server.linkSenior(USER, username, true, true, true);
        Senior senior = new Senior();
        senior.setUsername(username);
        if (store)
            senior.save();
        return senior;
    }

    /** Collects what the service sends through its binder, as "requestId body". */
    public static List<String> replies(RequestServiceBinder binder) {
        List<String> replies = new ArrayList<>();
        binder.setHandler(new Handler(Looper.getMainLooper(), msg -> replies.add(msg.what + " " + msg.obj)));
        return replies;
    }

    /** A service instance that the app's bindService calls for this class connect to. */
    public <T extends IntentService> T bindable(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
        return service;
    }

    /**
     * Runs the next started service intent on the given (bound) instance, as the system would, with
     * the main looper idled before and after. A bound and started intent is listed twice: it runs once.
     */
    public Intent run(IntentService service) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        if (!intent.getComponent().getClassName().equals(service.getClass().getName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        while (shadowOf(app).peekNextStartedService() == intent)
            shadowOf(app).getNextStartedService();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
