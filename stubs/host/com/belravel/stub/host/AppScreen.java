// The host's part of starting the app here (see AppLauncher): runs inside Robolectric's sandbox.
package com.belravel.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class AppScreen {
    private Activity current;
    private final Deque<Activity> below = new ArrayDeque<>();

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class); // a device starts the manifest's providers
        locate(app);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        String url = System.getProperty("launch.url");
        if (url != null) {
            YCUrlResolver.get().resolveUrl(url, current);
            settle();
            locate(app);
        }
        for (String step : System.getProperty("launch.steps", "").split("\n")) {
            if (!step.isEmpty()) {
                step(app, step.substring(0, step.indexOf('\t')), step.substring(step.indexOf('\t') + 1));
                settle();
            }
        }
        View root = current.getWindow().getDecorView();
        System.out.println("Screen: " + current.getClass().getName());
        print(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // this first frame starts the drawables' animations (a box being checked) on the main looper
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("launch.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + Paths.get(png).toAbsolutePath());
    }

    private void step(Application app, String kind, String value) {
        if (kind.equals("tilt")) {
            // A phone held upright (90 degrees about x), then rolled about the screen's normal.
            double half = Math.toRadians(-Double.parseDouble(value)) / 2, c = Math.cos(Math.PI / 4);
            float[] rotation = {(float) (c * Math.cos(half)), (float) (-c * Math.sin(half)), (float) (c * Math.sin(half)), (float) (c * Math.cos(half))};
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(rotation)
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setTimestamp(System.nanoTime()).build());
            return;
        }
        if (kind.equals("navigate")) {
            WebView page = find(current.getWindow().getDecorView(), WebView.class);
            // The test calls the String form of shouldOverrideUrlLoading itself. A device's
            // WebView calls the WebResourceRequest form, so a client that overrides only that form
            // is not asked here.
            if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, value)) {
                page.loadUrl(value);
            }
            return;
        }
        String name = kind.equals("type") ? value.substring(0, value.indexOf('=')) : value;
        View view = current.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + name + " on " + current.getClass().getName());
        }
        // setText puts in the whole text at once. Text watchers still run, but there are none of
        // the key events or input-method calls that happen when someone types on a device.
        if (kind.equals("type")) {
            ((TextView) view).setText(value.substring(value.indexOf('=') + 1));
        } else {
            // A touch reaches the nearest view that takes clicks, as on a device.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // performClick runs the click listener directly, skipping the touch events, pressed
            // state and touch listeners that a real tap goes through on a device.
            view.performClick();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** --location LAT,LONG: the device has the location grant, GPS on and this fix. */
    private void locate(Application app) throws Exception {
        String at = System.getProperty("launch.location");
        if (at == null) {
            return;
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(at.split(",")[0]));
        location.setLongitude(Double.parseDouble(at.split(",")[1]));
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        if (current != null) {
            settle();
        }
    }

    private void start(Intent intent) throws Exception {
        if (current != null && !current.isFinishing()) {
            below.push(current);
        }
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
    }

    /** Lets the main looper and the network threads run; follows activities the app starts. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the device clock moves with the sleep below (Picasso delivers in delayed batches)
            if (current.isFinishing() && !below.isEmpty()) {
                // Back to the screen below, with the result the finished one set.
                Activity done = current;
                current = below.pop();
                shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component, such as an implicit one, is not followed here, while a
            // device would resolve it to a matching activity.
            if (next != null && next.getComponent() != null) {
                start(next);
                return;
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? resourceName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        text += view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String resourceName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
