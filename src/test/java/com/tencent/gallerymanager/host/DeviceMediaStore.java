package com.tencent.gallerymanager.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The host's part: the device's media store (authority "media"), which Robolectric does not have.
 * One SQLite table per media kind (content://media/VOLUME/KIND/TABLE[/id]: images, video, files,
 * thumbnails), queried, inserted, updated and deleted as the device's provider does, with change
 * notices, and a row's file opened for its URI. {@link #putPhoto} puts a real JPEG file (a GIF for a ".gif" name) into external
 * storage and its row into the store, as the camera would (draws with the host's graphics, so use native graphics for real pixels).
 */
public class DeviceMediaStore extends ContentProvider {
    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, latitude REAL, longitude REAL, orientation INTEGER, bucket_id INTEGER,"
            + " bucket_display_name TEXT, relative_path TEXT, mime_type TEXT, duration INTEGER, media_type INTEGER,"
            + " description TEXT, is_pending INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0";
    private SQLiteDatabase db;

    /** Registers the store with the host; call before the app first asks for media. */
    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "file"}) {
            db.execSQL("CREATE TABLE " + table + " (" + MEDIA_COLUMNS + ")");
        }
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT,"
                + " kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** content://media/external/images/media -> images; .../images/thumbnails -> thumbnails; .../file -> file. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && "thumbnails".equals(segments.get(2))) {
            return "thumbnails";
        }
        String kind = segments.size() >= 2 ? segments.get(1) : "file";
        return "audio".equals(kind) || "downloads".equals(kind) ? "file" : kind;
    }

    private static String withId(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        if (!last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(last);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, withId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), withId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** A row's file, opened as the device's provider opens it for a content URI. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query(table(uri), new String[] {"_data"}, withId(uri, null), null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return "images".equals(table(uri)) ? "image/jpeg" : null;
    }

    /**
     * Takes a photo: writes a width x height JPEG of the given colour (a darker band across it, so that
     * two photos of one colour still differ from a plain one) to external storage under folder, with
     * its EXIF date, the file's time set to it, and a row in the images table. Returns the file. A name
     * ending in ".gif" gets a one-frame GIF (Square's gifencoder), mime type image/gif, and no EXIF.
     */
    public static File putPhoto(Context context, String folder, String name, long takenMillis, int color,
                                int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint band = new Paint();
        band.setColor(Color.argb(96, 0, 0, 0));
        canvas.drawRect(0, height * 2 / 3f, width, height * 5 / 6f, band);
        boolean gif = name.endsWith(".gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (gif) {
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                GifEncoder encoder = new GifEncoder(out, width, height, 0);
                encoder.addImage(pixels, width, new ImageOptions());
                encoder.finishEncoding();
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        if (!gif) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            String date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(takenMillis);
            exif.setAttribute(ExifInterface.TAG_DATETIME, date);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
            exif.saveAttributes();
        }
        file.setLastModified(takenMillis);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.DATE_ADDED, takenMillis / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, takenMillis / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenMillis);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.Images.Media.MIME_TYPE, gif ? "image/gif" : "image/jpeg");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Copies a song to the phone: the app's own short MP3 (its built-in template's music, 42 frames of 576
     * samples at 22,050 Hz) played ten times over, 11 s, as one MP3 file under folder, with its row in
     * the audio table (a music). Returns the file.
     */
    public static File putSong(Context context, String folder, String name) throws IOException {
        byte[] mp3;
        try (java.io.InputStream in = context.getAssets().open("moment/moment_jp/resource/music.mp3")) {
            mp3 = in.readAllBytes();
        }
        int tag = 10 + ((mp3[6] << 21) | (mp3[7] << 14) | (mp3[8] << 7) | mp3[9]);
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mp3, 0, tag);
            for (int i = 0; i < 10; i++) {
                out.write(mp3, tag, mp3.length - tag);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DURATION, 10 * 42 * 576 * 1000 / 22050);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}
