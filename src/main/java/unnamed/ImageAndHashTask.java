/*
 * Runs one of three jobs on a method call's arguments, chosen by `mode`. Mode 0 shrinks raw image
 * bytes into a JPEG of at most 330000 bytes. Mode 1 makes a random salt and turns the argument
 * into a "salt.key" record of two Base64 parts via `MainActivity.deriveKey`. Any other mode checks
 * a password against such a record and returns a `Boolean`. The two-argument constructor fixes
 * mode 2, the verify job.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;

import uz.choyxonago.choyxonago.MainActivity;

public final class ImageAndHashTask implements Function0<Object> {
    public final int mode;
    public final MethodCall request;
    public final MainActivity activity;

    public ImageAndHashTask(MainActivity activity, MethodCall request, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.request = request;
    }

    public ImageAndHashTask(MethodCall request, MainActivity activity) {
        this.mode = 2;
        this.request = request;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                byte[] image = (byte[]) request.arguments;
                byte[] jpeg = null;
                // Input above 12582912 bytes (12 × 1024 × 1024) is refused with
                // `IllegalArgumentException` before any decoding.
                if (image.length <= 12582912) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This bounds-only pass fills `outWidth` and `outHeight` without allocating
                    // pixels, so the sample size can be picked before the real decode.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
                    int sampleSize = 1;
                    // Downsample by powers of two until the longer side is at most 1600 px
                    while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > 1600) {
                        // For a 5000×3000 image, 5000 > 1600 doubles the size to 2, and 2500 >
                        // 1600 doubles it to 4. Then 1250 stops the loop, so it decodes at roughly
                        // 1250×750.
                        sampleSize *= 2;
                    }
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sampleSize;
                    // A null bitmap, meaning the bytes could not be decoded, becomes
                    // `IllegalStateException` at the else branch.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, decodeOptions);
                    if (bitmap != null) {
                        try {
                            // Try each quality in turn until the JPEG is small enough
                            Iterator<Integer> iterator = java.util.Arrays.asList(90, 80, 70, 60, 50, 40, 30).iterator();
                            ByteArrayOutputStream stream;
                            do {
                                if (!iterator.hasNext()) {
                                    throw new IllegalStateException("Image is too large");
                                }
                                int quality = iterator.next();
                                stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                            } while (stream.size() > 330000);
                            jpeg = stream.toByteArray();
                        } finally {
                            // The bitmap is recycled both on success and when compression throws,
                            // so its pixel memory is released either way.
                            bitmap.recycle();
                        }
                    } else {
                        throw new IllegalStateException("Required value was null.");
                    }
                } else {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return jpeg;
            case 1:
                // The verify branch accepts only a 24-byte salt, so this length must stay in step
                // with that check.
                byte[] salt = new byte[24];
                new SecureRandom().nextBytes(salt);
                String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
                byte[] key = MainActivity.deriveKey((String) request.arguments, salt);
                String keyText = Base64.encodeToString(key, Base64.NO_WRAP);
                return saltText + "." + keyText;
            default:
                // The record holds the Base64 salt and the Base64 derived key
                String record = request.argument("record");
                Boolean notMatched = Boolean.FALSE;
                if (record == null) {
                    return notMatched;
                }
                // The record must split into exactly two parts. A malformed Base64 part makes
                // `Base64.decode` throw `IllegalArgumentException` instead of returning false.
                List<String> parts = kotlin.text.StringsKt.split(record, new char[]{'.'}, false, 0);
                if (parts.size() != 2) {
                    return notMatched;
                }
                byte[] storedSalt = Base64.decode(parts.get(0), Base64.NO_WRAP);
                byte[] storedKey = Base64.decode(parts.get(1), Base64.NO_WRAP);
                String passwordText = request.argument("password");
                if (passwordText == null) {
                    passwordText = "";
                }
                // The salt must be 24 bytes, as mode 1 makes it. The stored key must be 32 bytes,
                // or the result is false without deriving anything.
                if (storedSalt.length != 24 || storedKey.length != 32) {
                    return notMatched;
                }
                int length = passwordText.length();
                // The password must be 10 to 128 characters inclusive. A missing password was
                // turned into "" above, so it fails here.
                if (!(10 <= length && length < 129)) {
                    return notMatched;
                }
                byte[] derivedKey = MainActivity.deriveKey(passwordText, storedSalt);
                // `MessageDigest.isEqual` compares the whole stored key with the newly derived
                // one. It returns true only when every byte matches.
                return Boolean.valueOf(MessageDigest.isEqual(storedKey, derivedKey));
        }
    }
}
