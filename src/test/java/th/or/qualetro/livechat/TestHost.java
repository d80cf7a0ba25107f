package th.or.qualetro.livechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.FileProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import contacts.ContactsProviderStandIn;
import server.LiveChatServer;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.User;
import timber.log.Timber;

/**
 * The phone's and the servers' part around each test. Robolectric keeps the app's static
 * singletons from one test to the next (with the last test's context), so each test starts with
 * them cleared, then with a fresh stand-in server and the contacts and Picasso providers.
 */
public class TestHost {
    public static LiveChatServer server;

    public static void start() throws Exception {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("th/or/qualetro/livechat"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace('/', '.').replace(".class", "");
                clearStatics(Class.forName(name, false, TestHost.class.getClassLoader()));
            }
        }
        clearStatics(FirebaseRemoteConfig.class);
        // FileProvider keeps each authority's roots, which lie in the last test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
        server = LiveChatServer.start();
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static void stop() throws IOException {
        server.shutdown();
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        // the application (made afresh for each test) and the generated R keep theirs
        if (type == LiveChatApplication.class || type.getSimpleName().equals("R") || type.getName().contains(".R$")) {
            return;
        }
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Stores the login of a data-file account, as the confirm-mobile dialog does. */
    public static User logIn(String username) {
        User user = new User(server.account(username).toString());
        MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).saveUserLogin(user);
        MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setIsLogin(true);
        return user;
    }

    /** A contact as the phone's contacts app holds it: a raw contact with a name row. */
    public static long contact(String givenName, String familyName) {
        ContentValues account = new ContentValues();
        account.putNull(RawContacts.ACCOUNT_TYPE);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RawContacts.CONTENT_URI, account));
        contactData(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, givenName, StructuredName.FAMILY_NAME, familyName);
        return id;
    }

    /** One data row of a contact (a number, an address, ...), given as column and value pairs. */
    public static void contactData(long rawContactId, String mimetype, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /** As waitFor, with the phone's clock running, for Picasso's delayed batches. */
    public static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
