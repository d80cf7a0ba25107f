/*
 * Renders the app's first screen under Robolectric at a fixed 480 by 800 pixels and saves it,
 * following one hand-off when the launched activity finishes and starts another.
 */
package th.or.qualetro.livechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contacts.ContactsProviderStandIn;
import server.LiveChatServer;
import th.or.qualetro.livechat.Main.MainActivity;

/**
 * The start: Robolectric is the phone. Starts the stand-in server and the contacts stand-in,
 * launches MainActivity (the manifest's launcher), follows the screen it hands on to, prints the
 * class of the screen shown and writes its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server runs before any activity is built, so the app's first requests reach it.
        LiveChatServer server = LiveChatServer.start();
        // Registering under "com.android.contacts" makes contacts queries resolve to this
        // provider; PicassoProvider supplies Picasso's context.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        Robolectric.setupContentProvider(PicassoProvider.class);

        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only one hop is followed: if the launched activity finished and started another, that
        // class is built with the same intent.
        if (shown.isFinishing() && next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(shown.getClass().getSimpleName());

        View root = shown.getWindow().getDecorView();
        // EXACTLY specs force the window to 480 by 800, matching the layout bounds and the bitmap
        // size below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException; PNG is lossless, so quality 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.shutdown();
    }
}
