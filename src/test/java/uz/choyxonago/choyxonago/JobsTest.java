/*
 * Runs every job of MainActivity's channels through DartSide and checks the text that play
 * returns, the intents the app started, the files it wrote and the notifications it posted. Each
 * test gets a fresh activity and a temporary folder, and file names in lines resolve against that
 * folder. Binary arguments are written to files first and sent as "@name". The last two tests call
 * AsyncRunner directly for its time limit and its handler.
 */
package uz.choyxonago.choyxonago;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.util.Base64;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipFile;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.DelayKt;
import unnamed.AsyncRunner;

/** Each job through the channels that MainActivity registers, played as the Dart side plays it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DartSide.KeptPrintManager.class)
public class JobsTest {
    /**
     * JUnit deletes the folder after each test, so written files never leak into the next one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DartSide dart;

    @Before
    public void launch() {
        dart = new DartSide().launch();
        // Set after launch because launch doesn't set folder; run is not used here.
        dart.folder = folder.getRoot().toPath();
    }

    private void write(String name, byte[] bytes) throws Exception {
        Files.write(dart.file(name).toPath(), bytes);
    }

    private String read(String name) throws Exception {
        // ISO-8859-1 maps each byte to one character, so PDF and CSV bytes can be checked as text.
        return new String(Files.readAllBytes(dart.file(name).toPath()), "ISO-8859-1");
    }

    @Test
    public void sharesText() throws Exception {
        // A share opens a chooser around a SEND intent; started.get(0) is the inner intent, which
        // carries the extras.
        assertTrue(dart.play("share shareText {'text': 'Salom', 'title': 'Choyxona'}").startsWith("result: null\nactivity (chooser): android.intent.action.SEND text/plain"));
        assertEquals("Salom", dart.started.get(0).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Choyxona", dart.started.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharesStreakImageAndRemovesOldOnes() throws Exception {
        // An old file in the share cache, aged two days below, which sharing must remove.
        File old = new File(dart.activity.getCacheDir(), "circle-streak-share/old.png");
        old.getParentFile().mkdirs();
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        // The standard eight-byte PNG signature followed by three payload bytes, enough to pass as
        // a PNG.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};
        write("streak.png", png);
        assertTrue(dart.play("share shareStreakImage {'png': '@streak.png'}").startsWith("result: null\nactivity (chooser): android.intent.action.SEND image/png"));
        assertFalse(old.exists());
        Uri stream = dart.started.get(0).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream Uri must give back exactly the bytes sent.
        assertArrayEquals(png, dart.activity.getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void refusesInvalidShares() throws Exception {
        // A share without text is refused the same way as one of 10001 characters.
        assertEquals("error: INVALID_SHARE Invalid share text\n", dart.play("share shareText {'title': 'x'}"));
        assertEquals("error: INVALID_SHARE Invalid share text\n", dart.play("share shareText {'text': '" + "a".repeat(10001) + "'}"));
        write("fake.png", "GIF89a, not a PNG".getBytes());
        // A file that starts like a GIF is refused as a PNG.
        assertEquals("error: INVALID_SHARE Invalid PNG\n", dart.play("share shareStreakImage {'png': '@fake.png'}"));
        // An unknown method on a known channel answers not implemented.
        assertEquals("not implemented\n", dart.play("share shareLink {}"));
    }

    @Test
    public void playsVenueVideo() throws Exception {
        assertTrue(dart.play("video playVideo {'url': 'https://example.org/v.mp4', 'title': 'Choyxona'}").startsWith("result: null\nactivity: .VenueVideoActivity"));
        // Starts the video screen from the intent the app started, as the system would.
        VenueVideoActivity screen = Robolectric.buildActivity(VenueVideoActivity.class, dart.started.get(0)).setup().get();
        assertEquals("Choyxona", screen.getTitle());
        // The VideoView is the first child of the content frame.
        ShadowVideoView video = shadowOf((android.widget.VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("https://example.org/v.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void exportsReportInEachFormat() throws Exception {
        // Each format with the MIME type its document picker must ask for.
        String[] formats = {"csv text/csv", "xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "pdf application/pdf"};
        for (String format : formats) {
            String name = format.split(" ")[0];
            String type = format.split(" ")[1];
            // One row holds a comma, quotes and a number, so quoting and number cells are both
            // checked.
            String picker = dart.play("native report {'format': '" + name + "', 'title': 'Hisobot', 'name': 'h', 'rows': [['Osh, palov', 'say \"hi\"', 42]]}");
            // The picker is opened for result 4601 with the file name suggested as name.format.
            assertTrue(picker, picker.startsWith("activity for result 4601: android.intent.action.CREATE_DOCUMENT " + type + " Bundle[{android.intent.extra.TITLE=h." + name + "}]"));
            // Picking out.csv, out.xlsx or out.pdf writes the report there and answers true.
            assertEquals("result: true\n", dart.play("picker out." + name));
        }
        assertEquals("\"Osh, palov\",\"say \"\"hi\"\"\",42\r\n", read("out.csv"));
        try (ZipFile xlsx = new ZipFile(dart.file("out.xlsx"))) {
            // The number 42 lands in cell C1 as a numeric cell, not as text.
            assertTrue(new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet1.xml")).readAllBytes()).contains("<c r=\"C1\" t=\"n\"><v>42</v>"));
            // Text cells are kept in the shared strings part.
            assertTrue(new String(xlsx.getInputStream(xlsx.getEntry("xl/sharedStrings.xml")).readAllBytes()).contains(">Osh, palov<"));
        }
        // PDF rows are the cells joined by four spaces, one text line each, after the title.
        assertTrue(read("out.pdf").contains("(Hisobot) Tj T*\n(Osh, palov    say \"hi\"    42) Tj"));
    }

    @Test
    public void printsReportOnA4LandscapePages() throws Exception {
        // The "print" format answers true and opens the print dialog; a title and 41 rows make 42
        // lines, two pages at 36 a page.
        assertEquals("result: true\n", dart.play("native report {'format': 'print', 'title': 'Hisobot (kun)', 'rows': [" + "['Osh', 1],".repeat(40) + "['Non', 2]]}"));
        // The job is asked for on A4 in landscape.
        assertEquals(PrintAttributes.MediaSize.ISO_A4.asLandscape(), DartSide.KeptPrintManager.attributes.getMediaSize());
        // Drives the kept print job into out.pdf.
        assertEquals("printed out.pdf\n", dart.play("print out.pdf"));
        String pdf = read("out.pdf");
        // Two pages in the page tree, each 842 by 595 points.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 2/MediaBox[0 0 842 595]"));
        // The parentheses of the title are escaped in the text operators.
        assertTrue(pdf.contains("(Hisobot \\(kun\\)) Tj T*\n(Osh    1) Tj") && pdf.contains("(Non    2) Tj"));
    }

    @Test
    public void reportIsBusyWhilePickerIsOpenAndCancelAnswersFalse() throws Exception {
        // Opens a picker and leaves it waiting.
        dart.play("native report {'format': 'csv', 'name': 'a'}");
        // A second report is refused while a picker is open.
        assertEquals("error: REPORT_BUSY Fayl saqlash oynasi ochiq.\n", dart.play("native report {'format': 'pdf', 'name': 'b'}"));
        // Cancelling the picker answers false and frees the report job.
        assertEquals("result: false\n", dart.play("picker cancel"));
        // An unknown format answers not implemented.
        assertEquals("not implemented\n", dart.play("native report {'format': 'doc'}"));
        // After the cancel a new report opens a picker that suggests c.csv.
        assertTrue(dart.play("native report {'format': 'csv', 'name': 'c'}").contains("c.csv"));
    }

    @Test
    public void asksForNotificationPermission() throws Exception {
        String asked = dart.play("native notificationPermission");
        // Asking opens the permission screen for result 4602 and answers null at once.
        assertTrue(asked.startsWith("result: null\nactivity for result 4602: android.content.pm.action.REQUEST_PERMISSIONS"));
        assertTrue(asked.contains("=[android.permission.POST_NOTIFICATIONS]"));
    }

    @Test
    public void notifiesOnlyWithPermission() throws Exception {
        String notify = "native notify {'title': 'Salom', 'message': 'Yangi xabar'}";
        // Without the permission the call still answers null but posts nothing.
        assertEquals("result: null\n", dart.play(notify));
        // Grants the notification permission as if the user allowed it.
        dart.play("allow");
        assertEquals("result: null\nnotification: Salom / Yangi xabar\n", dart.play(notify));
        Notification posted = shadowOf(dart.activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        // The message is also the notification's expanded text.
        assertEquals("Yangi xabar", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("choyxonago", posted.getChannelId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private String hash() throws Exception {
        // Drops the leading "result: " so only the record remains.
        return dart.play("native hashLocal 'correct horse'").substring(8).trim();
    }

    @Test
    public void hashesPassword() throws Exception {
        String[] parts = hash().split("\\.");
        // The record is two Base64 parts joined by a dot, of 24 and 32 bytes.
        assertEquals(24, Base64.decode(parts[0], Base64.NO_WRAP).length);
        assertEquals(32, Base64.decode(parts[1], Base64.NO_WRAP).length);
    }

    @Test
    public void verifiesPassword() throws Exception {
        String record = hash();
        // The record made above verifies the same password.
        assertEquals("result: true\n", dart.play("native verifyLocal {'record': '" + record + "', 'password': 'correct horse'}"));
        // Any other password answers false, not an error.
        assertEquals("result: false\n", dart.play("native verifyLocal {'record': '" + record + "', 'password': 'correct mouse'}"));
    }

    @Test
    public void verifyRefusesBadRecordsAndPasswords() throws Exception {
        // A well-formed record of zero bytes, used for the shape checks below.
        String record = Base64.encodeToString(new byte[24], Base64.NO_WRAP) + "." + Base64.encodeToString(new byte[32], Base64.NO_WRAP);
        // A missing record answers false.
        assertEquals("result: false\n", dart.play("native verifyLocal {'password': 'correct horse'}"));
        // A record without the dot answers false.
        assertEquals("result: false\n", dart.play("native verifyLocal {'record': '" + record.replace('.', '-') + "', 'password': 'correct horse'}"));
        // Even a well-formed record answers false for the password "short".
        assertEquals("result: false\n", dart.play("native verifyLocal {'record': '" + record + "', 'password': 'short'}"));
    }

    /** A PNG of that size, of random pixels or plain. */
    private byte[] png(int width, int height, boolean noise) {
        // A fixed seed gives the same pixels, and so the same PNG, on every run.
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        // Random pixels compress poorly, while plain ones stay all zero and compress well.
        for (int i = 0; noise && i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void shrinksPhotoToJpeg() throws Exception {
        // A large plain image, which should shrink well.
        write("photo.png", png(3000, 2000, false));
        String answer = dart.play("native jpeg '@photo.png'");
        // The answer is a JPEG of half the width and height, 1500 by 1000.
        assertTrue(answer, answer.matches("result: \\d+ bytes FF D8, image 1500x1000\n"));
        // The JPEG stays at or under 330000 bytes.
        assertTrue(Integer.parseInt(answer.split(" ")[1]) <= 330000);
    }

    @Test
    public void jpegTriesLowerQualitiesThenFails() throws Exception {
        write("noise.png", png(800, 600, true));
        // A noisy 800 by 600 image still fits.
        assertTrue(dart.play("native jpeg '@noise.png'").startsWith("result: "));
        write("bigger.png", png(1500, 1000, true));
        // A noisy 1500 by 1000 image fails with "Image is too large".
        assertEquals("error: TASK_FAILED Image is too large\n", dart.play("native jpeg '@bigger.png'"));
        write("text.png", "not an image".getBytes());
        // Bytes that don't decode fail with the message of a null requirement.
        assertEquals("error: TASK_FAILED Required value was null.\n", dart.play("native jpeg '@text.png'"));
        write("huge.png", new byte[12582913]);
        // A zero-filled input of 12582913 bytes fails a requirement before any decoding is
        // checked.
        assertEquals("error: TASK_FAILED Failed requirement.\n", dart.play("native jpeg '@huge.png'"));
    }

    @Test
    public void readsSmsCode() throws Exception {
        // Starting request 7 opens the consent screen for result 4613.
        assertTrue(dart.play("sms start {'request': 7}").contains("activity for result 4613"));
        // Accepting a message with one code sends the code and the request id to the Dart side.
        assertEquals("dart <- uz.choyxonago.choyxonago/sms code {request=7, code=482913}\n", dart.play("consent <#> ChoyxonaGO: kod 482913. Fa9X2b"));
    }

    @Test
    public void smsCodeIsSentOnlyForOneCodeOfTheActiveRequest() throws Exception {
        // Two codes in one message, a different opening, and a decline each send nothing to the
        // Dart side.
        for (String consent : new String[]{"consent ChoyxonaGO: 111 222", "consent Boshqa: 482913", "consent decline"}) {
            dart.play("sms start {'request': 1}");
            assertEquals("", dart.play(consent));
        }
        dart.play("sms start {'request': 2}");
        // After stop, a consent answer sends nothing.
        dart.play("sms stop");
        assertEquals("", dart.play("consent ChoyxonaGO 482913"));
        dart.play("sms start {'request': 3}");
        // After the activity is destroyed, a consent answer sends nothing.
        dart.play("leave");
        assertEquals("", dart.play("consent ChoyxonaGO 482913"));
    }

    /**
     * A runner of mostly nulls, with an empty coroutine context and a factory that makes a Handler
     * on the main looper.
     */
    private final AsyncRunner runner = new AsyncRunner(null, null, null, EmptyCoroutineContext.INSTANCE, null, null, null, null,
            () -> new Handler(Looper.getMainLooper()), null);

    @Test
    public void runsBlockWithTimeLimit() {
        // A block that suspends for 10 seconds, longer than any limit used below.
        Function2 late = (scope, continuation) -> DelayKt.delay(10000, (Continuation) continuation);
        assertEquals("done", runner.runBlockingOrNull(1000, (scope, continuation) -> "done"));
        // Over its 100 ms limit the block gives null.
        assertNull(runner.runBlockingOrNull(100, late));
        Thread.currentThread().interrupt();
        // With the thread interrupted the call gives null instead of throwing.
        assertNull(runner.runBlockingOrNull(1000, late));
    }

    @Test
    public void makesHandlerOnce() {
        assertSame(Looper.getMainLooper(), runner.getHandler().getLooper());
        // The handler is made once, and the same instance comes back on each call.
        assertSame(runner.getHandler(), runner.getHandler());
    }
}
