/*
 * Tests picking an image from a gallery and saving one into MediaStore. Gallery, a local
 * ContentProvider registered under the "picks" authority, serves a display name and file bytes for
 * each picked URI. pick() drives the picker request and feeds back a result, and
 * NativeGame.calls() records what the native side was told. Setup resets that call log before
 * starting the activity, so each test sees only its own calls.
 */
package com.teltano.sugar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.welsalin.picross.color.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import testutil.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    private MainActivity activity;

    /** A gallery: content://picks/<name>?file=<path> has that display name and that file's bytes. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so the projection must name exactly one column, as a
            // display-name query does; MatrixCursor rejects a row of the wrong length. A URI with
            // no path segment yields an empty name.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Serves the file named in the "file" query parameter, read-only. A missing file
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getQueryParameter("file")), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, whatever the file holds.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery cannot be written: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        NativeGame.reset();
        activity = AppRun.start();
        // Registers Gallery under the picks authority so the URIs built in pick() resolve to it.
        Robolectric.setupContentProvider(Gallery.class, "picks");
    }

    /**
     * Writes a blank ARGB_8888 PNG of the given size to a temp file; only its dimensions matter to
     * the tests.
     */
    private File image(int width, int height) throws Exception {
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void pick(int resultCode, String name, File file) {
        activity.requestImagePicker();
        AppRun.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(100, started.requestCode);
        Intent data = name == null ? null : new Intent().setData(new Uri.Builder().scheme("content").authority("picks")
                .appendPath(name).appendQueryParameter("file", file.getPath()).build());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        AppRun.idle();
    }

    @Test
    public void aSmallImageIsCopiedAndALargeOneScaled() throws Exception {
        File small = image(100, 100);
        pick(Activity.RESULT_OK, "small.png", small);
        File copied = new File(activity.getFilesDir(), "small.png");
        // Calls are recorded as onImagePicked(path, code). A small picture is copied byte for byte
        // under its display name in the files dir, with code 0.
        assertEquals("onImagePicked(" + copied.getPath() + ", 0)", NativeGame.calls().get(0));
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(copied.toPath()));

        // A 2000×3000 image comes back as a 1000×1500 JPEG, halved on each side, yet it is still
        // stored under the name big.png.
        pick(Activity.RESULT_OK, "big.png", image(2000, 3000));
        File scaled = new File(activity.getFilesDir(), "big.png");
        assertEquals("onImagePicked(" + scaled.getPath() + ", 0)", NativeGame.calls().get(1));
        // inJustDecodeBounds reads only the header, so size and type are checked without decoding
        // pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1000, bounds.outWidth);
        assertEquals(1500, bounds.outHeight);
    }

    @Test
    public void cancelAndBadNamesGiveNoPath() throws Exception {
        File file = image(10, 10);
        // A cancel and a name with a path ("../x.png") each report an empty path with code 1. An
        // empty display name reports an empty path with code 0.
        pick(Activity.RESULT_CANCELED, null, file);
        pick(Activity.RESULT_OK, "../x.png", file);
        pick(Activity.RESULT_OK, "", file);
        assertEquals(java.util.Arrays.asList("onImagePicked(, 1)", "onImagePicked(, 1)", "onImagePicked(, 0)"), NativeGame.calls());
    }

    @Test
    public void saveImagePublishesItInMediaStore() throws Exception {
        File file = image(10, 10);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // ShadowContentResolver hands out a URI ending in 1 for the first insert. Registering a
        // sink there captures the bytes the save writes, so they can be compared with the source
        // file.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        // saveImage is static. It must insert a pending row under Pictures/<folder> with the given
        // display name, write the bytes, then update with exactly two values: IS_PENDING 0 and a
        // null DATE_EXPIRES.
        GameActivity.saveImage(file.getPath(), "Game", "art.jpg");
        AppRun.idle();
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Game", inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("art.jpg", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertArrayEquals(Files.readAllBytes(file.toPath()), saved.toByteArray());
        ContentValues published = resolver.getUpdateStatements().get(0).getContentValues();
        assertEquals(0, (int) published.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertEquals(null, published.get(MediaStore.Images.Media.DATE_EXPIRES));
        assertEquals(2, published.size());

        // A missing source file reports code 3 to the native side, after the successful save
        // reported 0.
        GameActivity.saveImage("/missing.png", "Game", "art.jpg");
        AppRun.idle();
        assertEquals(java.util.Arrays.asList("onImageSaved(0)", "onImageSaved(3)"), NativeGame.calls());
    }
}
