package com.valsalia.mdm.relative;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.activites.SetUpHomeActivity;
import com.valsalia.mdm.relative.helpers.JsonHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port, points MdmServerEnv at it, installs Google Play
 * services as a phone with them has, adds the Google account USER with a token, stores it as the
 * User and registers it on the server.
 */
public class ServerRule extends ExternalResource {
    public static final String USER = "rita@gmail.com";

    public final StandInServer server = new StandInServer();
    public Application app;
    private final Map<String, Service> services = new HashMap<>();

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.start();
        MdmServerEnv env = MdmServerEnv.get(app);
        env.apiUrl = base + "/api";
        env.demApiUrl = base + "/dem";
        env.aerogearUrl = base + "/push";

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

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

    /** A senior stored active with both rights, as the seniors list brings it, and linked on the server. */
    public Senior activeSenior(String username) {
        Senior senior = senior(username, false);
        senior.setActive(true);
        senior.setReadAuthorized(true);
        senior.setWriteAuthorized(true);
        senior.save();
        return senior;
    }

    /** An active senior whose phone has sent these settings (JSON), stored as the settings refresh stores them. */
    public Senior seniorWithSettings(String settings) {
        Senior senior = activeSenior("anna");
        JsonHelper.getSettingsFromJson(JsonParser.parseString(settings).getAsJsonObject(), senior);
        return senior;
    }

    /** Opens the senior home as the user sees it and taps one of its views: the screen it starts. */
    public static Intent fromHome(int viewId) {
        SeniorHomeActivity home = Robolectric.buildActivity(SeniorHomeActivity.class).setup().get();
        home.findViewById(viewId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the settings from the senior home and taps the entry with this label: the screen it starts. */
    public static Intent fromSettings(int label) {
        SetUpHomeActivity settings = Robolectric.buildActivity(SetUpHomeActivity.class,
                fromHome(R.id.senior_home_settings_layout)).setup().get();
        ListView menu = (ListView) settings.findViewById(R.id.set_up_home_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Button item = (Button) menu.getAdapter().getView(i, null, menu).findViewById(R.id.button_view);
            if (item.getText().toString().equals(settings.getString(label)))
                item.performClick();
        }
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Lets the app bind to one instance of this service; run() then hands it the intents started for it. */
    public <T extends Service> T bindable(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
        services.put(type.getName(), service);
        return service;
    }

    /** Lets pending bindings connect, then runs the started intent services in order as the platform would. */
    public void run() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists a bound intent among the started ones too: each is run once.
        for (Intent next, last = null; (next = shadowOf(app).getNextStartedService()) != null; last = next) {
            if (next == last)
                continue;
            String type = next.getComponent().getClassName();
            Service service = services.get(type);
            if (service == null)
                service = Robolectric.buildService(Class.forName(type).asSubclass(Service.class)).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, next));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Collects what the service sends through its binder, as "requestId body". */
    public static List<String> replies(RequestServiceBinder binder) {
        List<String> replies = new ArrayList<>();
        binder.setHandler(new Handler(Looper.getMainLooper(), msg -> replies.add(msg.what + " " + msg.obj)));
        return replies;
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
