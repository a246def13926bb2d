/*
 * Drives MainActivity under Robolectric as the Dart side would. Each text line is a channel call,
 * a user's answer to a screen the app opened, a print, a permission grant or leaving the app. play
 * performs the line, lets background and main-thread work finish, and returns as text what came
 * back, which activities started and which notifications appeared; run prints that, and JobsTest
 * compares it. The fields carry state from line to line: the last screen waiting for a result,
 * every intent started, how many notifications were already shown, and the folder that file names
 * resolve against.
 */
package uz.choyxonago.choyxonago;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.MethodResult;
import unnamed.MethodCall;

/** The start: launches MainActivity under Robolectric and plays the Dart side from the file -Dcalls names (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DartSide.KeptPrintManager.class)
public class DartSide {
    /** The system print dialog: keeps the print job for a "print" line. */
    @Implements(PrintManager.class)
    public static class KeptPrintManager {
        /**
         * Static because Robolectric creates the shadow itself, so the tests reach the kept
         * adapter and attributes through the class.
         */
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            adapter = documentAdapter;
            attributes = printAttributes;
            // No print job is created; a later "print" line drives the kept adapter instead.
            return null;
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The system screen that waits for the user's answer. */
    ShadowActivity.IntentForResult screen;
    /** The activities that the app started (for a chooser, the shared intent). */
    final List<Intent> started = new ArrayList<>();
    int notifications;
    Path folder;
    final StringBuilder out = new StringBuilder();

    @Test
    public void run() throws Exception {
        // The folder of the calls file is the base for every file name its lines use.
        Path calls = Path.of(System.getProperty("calls")).toAbsolutePath();
        folder = calls.getParent();
        launch();
        for (String line : Files.readAllLines(calls)) {
            System.out.print(play(line));
        }
    }

    public DartSide launch() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Every registered channel gets a Dart side that prints each call the app sends, such as
        // "dart <- <channel> code {request=7, code=482913}".
        activity.channels.forEach((name, channel) -> channel.dartSide = (call, result) -> print("dart <- " + name + " " + call.method + " " + call.arguments));
        return this;
    }

    /** Plays one line, a call or a user's answer to a system screen, and returns what it printed. */
    public String play(String line) throws Exception {
        // print appends to out, so clearing it keeps the return value to this line's output.
        out.setLength(0);
        // At most three words: the channel's short name, the method, and JSON arguments that may
        // contain spaces.
        String[] words = line.trim().split(" ", 3);
        String rest = line.trim().substring(words[0].length()).trim();
        // 0 is Activity.RESULT_CANCELED and -1 RESULT_OK, so "picker cancel" and "consent decline"
        // answer as cancelled and anything else as accepted.
        int answer = rest.equals("cancel") || rest.equals("decline") ? 0 : -1;
        switch (words[0]) {
            case "":
                break;
            case "picker":
            case "consent":
                // The answer goes to the last screen opened for a result: a picker gets the file's
                // Uri, a consent screen the message text under the SMS message extra.
                shadowOf(activity).receiveResult(screen.intent, answer, words[0].equals("picker") ? new Intent().setData(Uri.fromFile(file(rest)))
                        : new Intent().putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", rest));
                break;
            case "print":
                // onLayout runs first, as the framework would call it, with a callback that
                // ignores the outcome.
                KeptPrintManager.adapter.onLayout(null, KeptPrintManager.attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {}, null);
                // Opens the named file for writing so the PDF lands there.
                try (ParcelFileDescriptor pdf = ParcelFileDescriptor.open(file(rest), ParcelFileDescriptor.parseMode("w"))) {
                    KeptPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, pdf, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            print("printed " + rest);
                        }
                    });
                }
                break;
            case "allow":
                shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
                break;
            case "leave":
                controller.pause().stop().destroy();
                break;
            default:
                // JSONTokener also takes single-quoted strings, so "native hashLocal 'correct
                // horse'" sends the string correct horse.
                Object arguments = words.length > 2 ? arguments(new JSONTokener(words[2]).nextValue()) : null;
                // Channel names are the package name, a slash, and the line's first word.
                activity.channels.get(activity.getPackageName() + "/" + words[0]).send(new MethodCall(words[1], arguments), new MethodResult() {
                    public void success(Object value) {
                        print("result: " + show(value));
                    }

                    public void error(String code, String message, Object details) {
                        print("error: " + code + " " + message);
                    }

                    public void notImplemented() {
                        print("not implemented");
                    }
                });
        }
        // Lets the background work and the main thread finish, then tells the activities started and notifications posted.
        if (!activity.executor.isShutdown()) {
            // Skipped after "leave" has shut the executor, where submit would throw
            // RejectedExecutionException.
            activity.executor.submit(() -> {}).get();
        }
        // Runs the main thread's queued tasks, such as results posted with runOnUiThread.
        shadowOf(Looper.getMainLooper()).idle();
        // Each started activity is taken from the queue once, so a line reports only the
        // activities it started.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // A chooser carries the shared intent in EXTRA_INTENT; the inner intent is the one
            // reported and kept.
            Intent shared = next.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent shown = shared != null ? shared : next.intent;
            started.add(shown);
            print("activity" + (shared != null ? " (chooser)" : "") + (next.requestCode >= 0 ? " for result " + next.requestCode : "") + ": "
                    + (shown.getComponent() != null ? shown.getComponent().getShortClassName() : shown.getAction()) + " " + shown.getType() + " " + shown.getExtras());
            // Only an activity started with a non-negative request code can take a later picker or
            // consent answer.
            screen = next.requestCode >= 0 ? next : screen;
        }
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // notifications counts those already printed, so each notification is shown once.
        for (; notifications < posted.size(); notifications++) {
            Bundle extras = posted.get(notifications).extras;
            print("notification: " + extras.get(Notification.EXTRA_TITLE) + " / " + extras.get(Notification.EXTRA_TEXT));
        }
        return out.toString();
    }

    void print(String text) {
        out.append(text).append('\n');
    }

    File file(String path) {
        // Names resolve against folder, which JobsTest points at its temporary folder.
        return folder.resolve(path).toFile();
    }

    /** The JSON arguments as the Dart side's codec gives them: maps, lists, and "@FILE" as that file's bytes. */
    Object arguments(Object json) throws Exception {
        if (json instanceof JSONObject) {
            // LinkedHashMap keeps the JSON's key order, so printed arguments read as they were
            // written.
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : (Iterable<String>) ((JSONObject) json)::keys) {
                map.put(key, arguments(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(arguments(((JSONArray) json).get(i)));
            }
            return list;
        }
        // "@name" stands for the bytes of that file, passed as a byte array the way binary data
        // arrives.
        if (json instanceof String && ((String) json).startsWith("@")) {
            return Files.readAllBytes(file(((String) json).substring(1)).toPath());
        }
        // JSONObject.NULL becomes Java null; numbers, booleans and other strings pass through.
        return json == JSONObject.NULL ? null : json;
    }

    static String show(Object value) {
        if (!(value instanceof byte[])) {
            return String.valueOf(value);
        }
        byte[] bytes = (byte[]) value;
        BitmapFactory.Options image = new BitmapFactory.Options();
        // Only the bounds are decoded; for bytes that are no image the width and height stay -1.
        image.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, image);
        // A JPEG shows as, for example, "12345 bytes FF D8, image 1500x1000".
        return String.format("%d bytes %02X %02X, image %dx%d", bytes.length, bytes[0], bytes[1], image.outWidth, image.outHeight);
    }
}
