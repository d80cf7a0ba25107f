/*
 * Covers the saved-places screens, LocationChooserActivity and EditLocationActivity, and the place
 * shown in MainActivity's status bar. Geocoding is answered by ShadowGeocoding from two fixed
 * addresses. A test moves from screen to screen by building the activity whose intent the app
 * started (start). It feeds GPS fixes with fix, drags the map with pan, and calls settle after any
 * step that geocodes in the background. Results are checked in the login kept by
 * MyPreferenceManager and, for added places, in the account the TestHost server holds.
 * ShadowGeocoding keeps its state in static fields, so setUp resets them before each test.
 */
package th.or.qualetro.livechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.EditLocation.EditLocationActivity;
import th.or.qualetro.livechat.LocationChooser.LocationChooserActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.Utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LocationTest.ShadowGeocoding.class)
public class LocationTest {

    /**
     * Two addresses with coordinates. Reverse lookups return the nearest, and name searches return
     * those whose feature name contains the text.
     */
    private static final List<Address> BANGKOK = Arrays.asList(
            address("Democracy Monument", "Phra Nakhon", 13.7563, 100.5018),
            address("Siam Paragon", "Pathum Wan", 13.7462, 100.5347));

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // The shadow's fields are static and would otherwise keep a previous test's values.
        ShadowGeocoding.places = BANGKOK;
        ShadowGeocoding.held = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS provider is enabled, so the app's location requests receive the simulated fixes.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void savedPlacesListedFromSettings() throws Exception {
        ListView list = openPlaces().get().findViewById(R.id.listView);
        // One footer: the add row, shown while there are fewer than four places.
        assertEquals(1, list.getFooterViewsCount());
        // The adapter wraps the footer, so a count of 2 is the one saved place plus the add row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home", text(list.getAdapter().getView(0, null, list), R.id.locationNameTv));
        assertEquals("Phra Nakhon, Bangkok", text(list.getAdapter().getView(0, null, list), R.id.locationGeoCoderTv));
    }

    @Test
    public void addedPlaceIsStoredAndSentToTheServer() throws Exception {
        ActivityController<LocationChooserActivity> places = openPlaces();
        ListView list = places.get().findViewById(R.id.listView);
        // Position 1 is the add row, after the single saved place.
        list.getAdapter().getView(1, null, list).performClick();
        // The chooser is paused while the edit screen is in front, and resumed later so it
        // reloads.
        places.pause();
        EditLocationActivity edit = start(EditLocationActivity.class).get();
        // a new place opens at my location, then the map is dragged towards Siam Paragon
        fix(13.7563, 100.5018);
        // The drag moves the map centre so that its nearest address becomes the second one, as the
        // assertion below checks.
        pan(edit, -192, -59);
        settle();
        ((EditText) edit.findViewById(R.id.locationNameEdt)).setText("Work");
        ((EditText) edit.findViewById(R.id.descriptionEdt)).setText("Third floor");
        // Storage read permission is granted before the gallery is chosen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.locationImv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        File photo = new File(FileUtil.getPath(), "work.png");
        // These three bytes are what the server must hold for the uploaded photo.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The gallery's answer is the photo's file URI.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        edit.findViewById(R.id.okBtn).performClick();
        assertTrue(edit.isFinishing());

        // Index 1 is the new place, after the existing one.
        PersonalizeLocation work = user().getLocations().get(1);
        assertEquals("Siam Paragon, Pathum Wan, Bangkok", work.getLocationGeoCoder());
        assertEquals(photo.getPath(), work.getImagePath());
        // The upload is asynchronous, so the test waits until the account holds two places.
        TestHost.waitFor(() -> TestHost.server.account("somchai").getAsJsonArray("poi").size() == 2);
        JsonObject account = TestHost.server.account("somchai");
        JsonObject held = account.getAsJsonArray("poi").get(1).getAsJsonObject();
        assertEquals("Work", held.get("location_name").getAsString());
        assertEquals("Third floor", held.get("location_description").getAsString());
        assertEquals(work.getLocationCoordinate().longitude,
                held.getAsJsonObject("location_coordinate").get("longitude").getAsDouble(), 0);
        assertArrayEquals(new byte[]{1, 2, 3}, TestHost.server.image(account.getAsJsonArray("poi_image").get(1).getAsString()));
        // Resuming reloads the list, so position 1 is now the new place, not the add row.
        places.resume();
        assertEquals("Work", text(list.getAdapter().getView(1, null, list), R.id.locationNameTv));
    }

    @Test
    public void statusBarShowsTheCurrentPlaceThenTheChosenOne() throws Exception {
        TestHost.logIn("somchai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the login has been filled with the account's one place.
        TestHost.waitFor(() -> user().getLocations().size() == 1);
        // A fix at the second address makes the status show that address's line.
        fix(13.7462, 100.5347);
        TextView status = main.findViewById(R.id.statusText);
        assertEquals("Siam Paragon, Pathum Wan, Bangkok", status.getText().toString());

        LocationChooserActivity chooser = chooseFromStatusBar(main);
        ListView list = chooser.findViewById(R.id.listView);
        // the map is dragged, and a saved place tapped before the drag's geocoding answers
        ShadowGeocoding.held = new CountDownLatch(1);
        pan(chooser, -192, -59);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowGeocoding.held.countDown();
        settle();
        returnChoice(main, chooser);
        // A saved place shows as its name, " : ", then its geocode.
        assertEquals("Home : Phra Nakhon, Bangkok", status.getText().toString());
    }

    @Test
    public void statusTextWithoutGeocodeAndForAFoundPoint() throws Exception {
        TestHost.logIn("somchai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With places null every reverse lookup throws, so the status shows cant_get_location.
        ShadowGeocoding.places = null;
        fix(13.7462, 100.5347);
        TextView status = main.findViewById(R.id.statusText);
        assertEquals(app.getString(R.string.cant_get_location), status.getText().toString());

        // a point found by the place search has no name: the status shows its geocode alone
        ShadowGeocoding.places = BANGKOK;
        LocationChooserActivity chooser = chooseFromStatusBar(main);
        // The search fragment's view is used as an EditText.
        EditText search = (EditText) chooser.getSupportFragmentManager().findFragmentById(R.id.place_autocomplete).getView();
        search.setText("Democracy");
        // The search action runs getFromLocationName. "Democracy" matches only the first address.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        returnChoice(main, chooser);
        // A found point has no name, so the status shows its address line alone.
        assertEquals("Democracy Monument, Phra Nakhon, Bangkok", status.getText().toString());
    }

    @Test
    public void addRowOnlyWhileFewerThanFourPlaces() throws Exception {
        User user = TestHost.logIn("malee");
        // Three places added to the user, one short of the limit at which the add row goes away.
        for (String name : new String[]{"Home", "Work", "School"}) {
            PersonalizeLocation place = new PersonalizeLocation();
            place.setLocationName(name);
            user.getLocations().add(place);
        }
        ActivityController<LocationChooserActivity> places = placesOf(user);
        ListView list = places.get().findViewById(R.id.listView);
        assertEquals(1, list.getFooterViewsCount());

        // Index 3 is the add row, after the three places.
        list.getAdapter().getView(3, null, list).performClick();
        places.pause();
        EditLocationActivity edit = start(EditLocationActivity.class).get();
        ((EditText) edit.findViewById(R.id.locationNameEdt)).setText("Market");
        edit.findViewById(R.id.okBtn).performClick();
        places.resume();
        assertEquals(4, user().getLocations().size());
        // With four places the footer is removed.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void bareScreensToggleTheMapOnceItArrivesAndANewPlaceIsAdded() throws Exception {
        User user = TestHost.logIn("somchai");
        PersonalizeLocation home = new PersonalizeLocation();
        home.setLocationName("Home");
        user.getLocations().add(home);
        MyPreferenceManager.getInstance(app).saveUserLogin(user);
        // Each screen is built only to create, so its map is not ready at the first tap.
        for (Class<? extends FragmentActivity> type : Arrays.asList(LocationChooserActivity.class, EditLocationActivity.class)) {
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type).create();
            View toggle = screen.get().findViewById(R.id.toggleMapBtn);
            // a tap while the map is still on its way changes nothing
            toggle.performClick();
            screen.start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            toggle.performClick();
            // A one-element array, so the lambda can write the map type out.
            int[] mapType = new int[1];
            ((SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(map -> mapType[0] = map.getMapType());
            shadowOf(Looper.getMainLooper()).idle();
            // After the map arrives a single tap switches it to hybrid.
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapType[0]);
        }
        // The place screen opened without a place adds one after the saved ones.
        EditLocationActivity edit = Robolectric.buildActivity(EditLocationActivity.class).setup().get();
        // Built without an intent, the screen edits a new place. OK appends it after the saved
        // Home.
        settle();
        ((EditText) edit.findViewById(R.id.locationNameEdt)).setText("Market");
        edit.findViewById(R.id.okBtn).performClick();
        assertEquals(Arrays.asList("Home", "Market"),
                user().getLocations().stream().map(PersonalizeLocation::getLocationName).collect(Collectors.toList()));
    }

    @Test
    public void cancelledPhotoKeepsThePlacesPhotoAndATakenOneReplacesIt() throws Exception {
        User user = TestHost.logIn("somchai");
        PersonalizeLocation home = new PersonalizeLocation();
        // The account's stored image path becomes the place's current photo.
        String photo = TestHost.server.account("somchai").getAsJsonArray("poi_image").get(0).getAsString();
        home.setImagePath(photo);
        user.getLocations().add(home);
        // Registers a camera activity, so an image-capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<LocationChooserActivity> places = placesOf(user);

        // A cancelled capture leaves the image path unchanged.
        takePhotoOfFirstPlace(places, Activity.RESULT_CANCELED);
        assertEquals(photo, user().getLocations().get(0).getImagePath());
        Intent capture = takePhotoOfFirstPlace(places, Activity.RESULT_OK);
        // After a good capture, the place's photo file is named after the last segment of the
        // EXTRA_OUTPUT URI the app gave the camera.
        assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(),
                new File(user().getLocations().get(0).getImagePath()).getName());
    }

    /** Edits the first saved place: photo, camera, the camera app's answer, OK. */
    private Intent takePhotoOfFirstPlace(ActivityController<LocationChooserActivity> places, int cameraResult) {
        ListView list = places.get().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        places.pause();
        EditLocationActivity edit = start(EditLocationActivity.class).get();
        edit.findViewById(R.id.locationImv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        // No data intent is returned, because the picture goes to the EXTRA_OUTPUT URI.
        shadowOf(edit).receiveResult(capture, cameraResult, null);
        edit.findViewById(R.id.okBtn).performClick();
        places.resume();
        return capture;
    }

    private ActivityController<LocationChooserActivity> openPlaces() throws Exception {
        TestHost.logIn("somchai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the login has been filled with the account's one place.
        TestHost.waitFor(() -> user().getLocations().size() == 1);
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 4 holds the location container that opens the places screen.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((MainActivityFragmentAdapter) pager.getAdapter()).getItem(4).getView()
                .findViewById(R.id.locationContainer).performClick();
        return start(LocationChooserActivity.class);
    }

    /** The saved places screen (as Settings opens it) for a user stored as logged in. */
    private ActivityController<LocationChooserActivity> placesOf(User user) {
        // Saved first, since the screen reads the login when it is created.
        MyPreferenceManager.getInstance(app).saveUserLogin(user);
        return Robolectric.buildActivity(LocationChooserActivity.class,
                new Intent(app, LocationChooserActivity.class).putExtra("isEdit", true)).setup();
    }

    /**
     * Taps the status bar, builds the chooser from the intent MainActivity started for a result,
     * and lets its geocoding settle.
     */
    private LocationChooserActivity chooseFromStatusBar(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.status).performClick();
        // Peeks rather than takes the intent, so returnChoice can take it later for receiveResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class, intent).setup().get();
        settle();
        return chooser;
    }

    private void returnChoice(MainActivity main, LocationChooserActivity chooser) {
        chooser.findViewById(R.id.chooseLocationBtn).performClick();
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result code and intent back to MainActivity as the result of its
        // request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Takes the next started intent, checks that it targets the expected class, builds that
     * activity and runs the main looper.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Sends a GPS fix through the shadow LocationManager. The idle delivers it to listeners, and
     * settle waits for the geocoding it starts.
     */
    private void fix(double latitude, double longitude) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Waits for the background work queued so far, geocoding included, then delivers its answers. */
    private static void settle() throws InterruptedException {
        // AsyncTask.execute(Runnable) uses the serial executor, so this task runs only after the
        // tasks queued before it. The idle then delivers their results on the main thread.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged across the map by (dx, dy) pixels. */
    private static void pan(FragmentActivity screen, float dx, float dy) {
        View map = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Down at (300, 300), then move and up at the offset point, 10 ms apart.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private User user() {
        // Reads the stored login fresh each time, so it sees saves made by the screens.
        return MyPreferenceManager.getInstance(app).getUserLogin();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Address address(String feature, String locality, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(feature);
        address.setLocality(locality);
        address.setAdminArea("Bangkok");
        address.setAddressLine(0, feature + ", " + locality + ", Bangkok");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * The phone's geocoding service, answered from the test's places (null: unreachable): the
     * nearest place to a point, the places whose name holds the searched text. Robolectric's
     * ShadowGeocoder answers only for a Geocoder the test holds (the app makes its own for each
     * lookup), and on SDK 35 getFromLocationName(String, int) waits for a service it doesn't run.
     * A lookup is a network call, which the app must make off the main thread.
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocoding {
        /**
         * A null value makes reverse lookups throw an IOException.
         */
        static List<Address> places;
        /** While set, a lookup waits until it is counted down. */
        static CountDownLatch held;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Any lookup on the main thread fails the test.
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new IllegalStateException("geocoding on the main thread");
            }
            try {
                // Waits up to 5 s, then fails as an IOException. A latch that has already been
                // counted down lets later lookups through at once.
                if (held != null && !held.await(5, TimeUnit.SECONDS)) {
                    throw new IOException("held too long");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (places == null) {
                throw new IOException("Service not Available");
            }
            // Sorts by straight-line distance in degrees. From (13.7462, 100.5347) the second
            // address is 0 away and the first about hypot(0.0101, 0.0329) ≈ 0.034, so the second
            // comes first.
            return places.stream().sorted(Comparator.comparingDouble(place ->
                    Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude)))
                    .limit(maxResults).collect(Collectors.toList());
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Case-sensitive substring match on the feature name, capped at maxResults.
            return places.stream().filter(place -> place.getFeatureName().contains(name))
                    .limit(maxResults).collect(Collectors.toList());
        }
    }
}
