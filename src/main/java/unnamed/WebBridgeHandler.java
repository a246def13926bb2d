/*
 * Answers method calls from the Dart side, with `mode` choosing the method set. Mode 0 shares a
 * PNG or text, mode 1 opens the video screen, and any other mode handles reports, notifications,
 * hashing and JPEG work. Each branch answers `result` itself with success, error or
 * `notImplemented`, with three exceptions. Hashing, verifying and JPEG jobs hand `result` to a
 * `SwitchingRunnable` on `mainActivity.executor` around an `ImageAndHashTask`. Saving a report
 * stores `result` in `mainActivity.pendingRequest` and leaves the call unanswered here.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.print.PrintAttributes;
import android.print.PrintManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import uz.choyxonago.choyxonago.MainActivity;
import uz.choyxonago.choyxonago.VenueVideoActivity;

public final class WebBridgeHandler implements MethodCallHandler {
    public final int mode;
    public final MainActivity activity;

    public WebBridgeHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                switch (call.method) {
                    case "shareStreakImage":
                        byte[] png = call.argument("png");
                        // The bytes must be 8 to 2000000 long and start with the 8-byte PNG
                        // signature. Anything else falls through to `INVALID_SHARE` below.
                        if (png != null && png.length >= 8 && png.length <= 2000000) {
                            if (Arrays.equals(Arrays.copyOfRange(png, 0, 8), new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'})) {
                                try {
                                    File cacheDir = mainActivity.getCacheDir();
                                    File share = new File(cacheDir, "circle-streak-share");
                                    // The result of `mkdirs` is ignored. If the directory cannot
                                    // exist, `createTempFile` throws and the caller gets
                                    // `SHARE_UNAVAILABLE`.
                                    share.mkdirs();
                                    long millis = System.currentTimeMillis();
                                    // `listFiles` returns null when the path is not a readable
                                    // directory, in which case cleanup is skipped.
                                    File[] files = share.listFiles();
                                    if (files != null) {
                                        // Remove shared images older than one day
                                        ArrayList<File> expired = new ArrayList<>();
                                        for (File file : files) {
                                            // A file last modified 25 hours ago is 90000000 ms
                                            // old, which is more than `DAY_IN_MILLIS` (86400000),
                                            // so it is deleted. Subdirectories are never removed.
                                            // Files are collected first and deleted afterwards.
                                            if (file.isFile() && millis - file.lastModified() > DateUtils.DAY_IN_MILLIS) {
                                                expired.add(file);
                                            }
                                        }
                                        Iterator<File> it = expired.iterator();
                                        while (it.hasNext()) {
                                            it.next().delete();
                                        }
                                    }
                                    // `createTempFile` picks a unique name in the share folder, so
                                    // a new share never overwrites an image another app may still
                                    // be reading.
                                    File image = File.createTempFile("SampleApp-Ulfatlar-", ".png", share);
                                    FileOutputStream fileOutputStream = new FileOutputStream(image);
                                    try {
                                        fileOutputStream.write(png);
                                    } catch (Throwable t) {
                                        // If the write fails, `closeFinally` closes the stream and
                                        // the throwable is rethrown into the outer catch. On
                                        // success the stream is closed just below.
                                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, t);
                                        throw t;
                                    }
                                    fileOutputStream.close();
                                    String authority = mainActivity.getPackageName() + ".streak-images";
                                    // `getUriForFile` throws when no `FileProvider` is registered
                                    // under this authority for the folder. That failure is
                                    // reported as `SHARE_UNAVAILABLE`.
                                    Uri imageUri = FileProvider.getUriForFile(mainActivity, authority, image);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/png");
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    // Putting the URI in `ClipData` as well as `EXTRA_STREAM` lets
                                    // `FLAG_GRANT_READ_URI_PERMISSION` reach the chosen app, which
                                    // can then read the file.
                                    intent.setClipData(ClipData.newRawUri("SampleApp", imageUri));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mainActivity.startActivity(Intent.createChooser(intent, null));
                                    // Success means the chooser was started, not that the user
                                    // finished sharing.
                                    result.success(null);
                                    return;
                                } catch (Exception e) {
                                    result.error("SHARE_UNAVAILABLE", "Sharing unavailable", null);
                                    return;
                                }
                            }
                        }
                        result.error("INVALID_SHARE", "Invalid PNG", null);
                        return;
                    case "shareText":
                        String text = call.argument("text");
                        // Text is capped at 10000 characters. A missing title leaves
                        // `EXTRA_SUBJECT` null.
                        if (text != null && text.length() <= 10000) {
                            try {
                                Intent textIntent = new Intent(Intent.ACTION_SEND);
                                textIntent.setType("text/plain");
                                textIntent.putExtra(Intent.EXTRA_TEXT, text);
                                textIntent.putExtra(Intent.EXTRA_SUBJECT, (String) call.argument("title"));
                                mainActivity.startActivity(Intent.createChooser(textIntent, null));
                                result.success(null);
                                return;
                            } catch (Exception e) {
                                result.error("SHARE_UNAVAILABLE", "Sharing unavailable", null);
                                return;
                            }
                        }
                        result.error("INVALID_SHARE", "Invalid share text", null);
                        return;
                }
                result.notImplemented();
                return;
            case 1:
                if (call.method.equals("playVideo")) {
                    Intent videoIntent = new Intent(mainActivity, VenueVideoActivity.class);
                    // The url and title are passed exactly as sent, and each is null if absent.
                    videoIntent.putExtra("url", (String) call.argument("url"));
                    videoIntent.putExtra("title", (String) call.argument("title"));
                    mainActivity.startActivity(videoIntent);
                    result.success(null);
                    return;
                }
                result.notImplemented();
                return;
            default:
                switch (call.method) {
                    case "report":
                        String format = call.argument("format");
                        if (format == null) {
                            format = "";
                        }
                        String reportTitle = call.argument("title");
                        if (reportTitle == null) {
                            reportTitle = "";
                        }
                        String nameArg = call.argument("name");
                        String fileName = nameArg != null ? nameArg : "";
                        List rows = call.argument("rows");
                        // Absent arguments become "" or an empty list, so `ReportData` never
                        // receives null for these four fields.
                        List reportRows = rows == null ? java.util.Collections.EMPTY_LIST : rows;
                        ReportData reportData = new ReportData(format, reportTitle, fileName, reportRows);
                        try {
                            if (!format.equals("print")) {
                                // "print" goes straight to `PrintManager`. Only "csv", "pdf" and
                                // "xlsx" open a save picker; any other format gets
                                // `notImplemented`.
                                if (!format.equals("csv") && !format.equals("pdf") && !format.equals("xlsx")) {
                                    result.notImplemented();
                                    return;
                                }
                                // Only one save picker may be pending at a time. A second report
                                // call meanwhile gets `REPORT_BUSY` and does not replace the
                                // stored result.
                                if (mainActivity.pendingRequest != null) {
                                    result.error("REPORT_BUSY", "Fayl saqlash oynasi ochiq.", null);
                                    return;
                                }
                                // The data and result are kept together, and the picker is started
                                // with request code 4601. This call returns without answering
                                // `result`.
                                mainActivity.pendingRequest = new Pair<>(reportData, result);
                                Intent pickerIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                String mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                                if (!format.equals("xlsx")) {
                                    // The MIME type follows the format: "xlsx" maps to the
                                    // spreadsheet type, "pdf" to "application/pdf", and "csv" to
                                    // "text/csv".
                                    mimeType = format.equals("pdf") ? "application/pdf" : "text/csv";
                                }
                                pickerIntent.setType(mimeType);
                                // The suggested file name is the name plus the format, so "sales"
                                // with "pdf" gives "sales.pdf". An empty name gives ".pdf".
                                pickerIntent.putExtra(Intent.EXTRA_TITLE, fileName + "." + format);
                                mainActivity.startActivityForResult(pickerIntent, 4601);
                                return;
                            }
                            PrintManager printManager = mainActivity.getSystemService(PrintManager.class);
                            PrintAttributes attributes = new PrintAttributes.Builder()
                                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape())
                                    .build();
                            // The job prints on landscape A4. Success (`TRUE`) is reported once
                            // the adapter is handed to `PrintManager`, before any printing
                            // happens.
                            printManager.print(reportTitle, new PrintAdapter(reportData), attributes);
                            result.success(Boolean.TRUE);
                            return;
                        } catch (Exception e) {
                            // Clearing `pendingRequest` after a failure, such as
                            // `startActivityForResult` throwing, keeps later report calls from
                            // being refused as busy.
                            mainActivity.pendingRequest = null;
                            result.error("REPORT_FAILED", "Fayl saqlanmadi.", null);
                            return;
                        }
                    case "notificationPermission":
                        // On API 33 and above, the permission request is shown only when it is not
                        // yet granted, using request code 4602. The call answers at once without
                        // waiting for the user's choice.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
                            mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4602);
                        result.success(null);
                        return;
                    case "hashLocal":
                        // `hashLocal` runs mode 1 and `verifyLocal` runs mode 2 (the two-argument
                        // constructor). `jpeg` below runs mode 0, each off the calling thread.
                        mainActivity.executor.execute(new SwitchingRunnable(new ImageAndHashTask(mainActivity, call, 1), mainActivity, result, 10));
                        return;
                    case "verifyLocal":
                        mainActivity.executor.execute(new SwitchingRunnable(new ImageAndHashTask(call, mainActivity), mainActivity, result, 10));
                        return;
                    case "notify":
                        String notifyTitle = call.argument("title");
                        if (notifyTitle == null) {
                            notifyTitle = "";
                        }
                        String messageArg = call.argument("message");
                        String message = messageArg != null ? messageArg : "";
                        // Without notification permission on API 33 and above, the call still
                        // reports success but posts nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            result.success(null);
                            return;
                        }
                        NotificationManager notificationManager = mainActivity.getSystemService(NotificationManager.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The channel id is fixed, so creating it again keeps the existing
                            // channel and can update its shown name to the latest title.
                            NotificationChannel channel = new NotificationChannel("choyxonago", notifyTitle, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(channel);
                        }
                        Intent launchIntent = mainActivity.getPackageManager().getLaunchIntentForPackage(mainActivity.getPackageName());
                        // `FLAG_IMMUTABLE` supplies the mutability flag that `PendingIntent`
                        // requires from Android 12. Without a launch intent the notification has
                        // no tap action.
                        PendingIntent contentIntent = launchIntent != null ? PendingIntent.getActivity(mainActivity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
                        // The fixed id 1 means each new notification replaces the previous one.
                        // `BigTextStyle` shows the full message when expanded, and auto-cancel
                        // removes it once tapped.
                        notificationManager.notify(1, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mainActivity, "choyxonago") : new Notification.Builder(mainActivity)).setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(notifyTitle).setContentText(message).setStyle(new Notification.BigTextStyle().bigText(message)).setContentIntent(contentIntent).setAutoCancel(true).build());
                        result.success(null);
                        return;
                    case "jpeg":
                        mainActivity.executor.execute(new SwitchingRunnable(new ImageAndHashTask(mainActivity, call, 0), mainActivity, result, 10));
                        return;
                }
                result.notImplemented();
                return;
        }
    }
}
