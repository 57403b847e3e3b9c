// Stand-in for PictureSelector 2.x's PictureSelectionModel (not served for the support library): only the members this app calls.
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options of one choice. forResult starts Android's gallery (ACTION_PICK, or ACTION_GET_CONTENT
 * when nothing handles that) or camera (ACTION_IMAGE_CAPTURE into a file served by
 * PictureFileProvider; first asks for CAMERA if the app declares it and it is not granted) for the
 * caller's request code. The result is read back by
 * PictureSelector.obtainMultipleResult: a gallery Uri's stream is copied into the cache dir; a
 * crop cuts the centre to the aspect ratio and scales it to cropWH (no crop screen), and a
 * compress re-encodes it as a smaller JPEG. There is no preview or rotate screen, so those options
 * are accepted and have no effect.
 */
public final class PictureSelectionModel {

    private static final int SINGLE = 1;

    /** The choice whose result the caller's onActivityResult will read. */
    private static PictureSelectionModel pending;

    private static int fileCount;

    private final PictureSelector selector;
    private final int mimeType;
    private final boolean camera;

    private int selectionMode = SINGLE;
    private boolean enableCrop;
    private boolean compress;
    private int aspectRatioX;
    private int aspectRatioY;
    private int cropWidth;
    private int cropHeight;

    private Context appContext;
    private File cameraFile;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        this.enableCrop = enable;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = selector.activity;
        appContext = activity.getApplicationContext();
        Intent intent;
        if (camera && !cameraAllowed(activity)) {
            // The camera intent is refused while a declared CAMERA permission is not granted: ask
            // for it; the next openCamera starts the camera.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        if (camera) {
            cameraFile = newCacheFile("IMG", "jpg");
            Uri output = PictureFileProvider.uriFor(activity, cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.setClipData(ClipData.newRawUri("output", output));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Every type other than images opens the chooser for any file type. The library lists
            // only videos for ofVideo, and both images and videos for ofAll.
            String type = mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*";
            intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
            }
            if (selectionMode != SINGLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        pending = this;
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean cameraAllowed(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        try {
            String[] declared = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return declared == null || !Arrays.asList(declared).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    static List<LocalMedia> obtainResult(Intent data) {
        PictureSelectionModel request = pending;
        // Cleared at the first read, so a second call for the same result gives null; the library
        // reads the list from the result Intent and returns it on every call.
        pending = null;
        // Null here, and also when nothing was chosen or copied, where the library's
        // obtainMultipleResult gives an empty list.
        if (request == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        if (request.camera) {
            if (request.cameraFile.length() > 0) {
                paths.add(request.cameraFile.getPath());
            }
        } else if (data != null) {
            ClipData clip = data.getClipData();
            if (request.selectionMode != SINGLE && clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    request.copyToCache(clip.getItemAt(i).getUri(), paths);
                }
            } else if (data.getData() != null) {
                request.copyToCache(data.getData(), paths);
            }
        }
        if (paths.isEmpty()) {
            return null;
        }
        List<LocalMedia> result = new ArrayList<>(paths.size());
        for (String path : paths) {
            String cutPath = request.enableCrop ? request.crop(path) : null;
            String compressPath = request.compress ? request.compress(cutPath != null ? cutPath : path) : null;
            result.add(new LocalMedia(path, cutPath, compressPath));
        }
        return result;
    }

    private File newCacheFile(String prefix, String extension) {
        return new File(PictureFileUtils.getCacheDir(appContext),
                prefix + "_" + System.currentTimeMillis() + "_" + (fileCount++) + "." + extension);
    }

    private void copyToCache(Uri uri, List<String> paths) {
        if (uri == null) {
            return;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String type;
        try {
            type = resolver.getType(uri);
        } catch (RuntimeException e) {
            type = null; // a provider that cannot tell the type: the file keeps the default extension
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = newCacheFile("PICK", extension == null ? "jpg" : extension);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            return;
        }
        paths.add(file.getPath());
    }

    /** The centre of the picture at the aspect ratio, scaled to cropWH; null when it is no picture. */
    private String crop(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int cutWidth = width;
        int cutHeight = height;
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            cutHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
            if (cutHeight > height) {
                cutHeight = height;
                cutWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
            }
        }
        int targetWidth = cropWidth > 0 ? cropWidth : cutWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cutWidth / (options.inSampleSize * 2) >= targetWidth) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        float scale = source.getWidth() / (float) width;
        int w = Math.max(1, Math.min(source.getWidth(), Math.round(cutWidth * scale)));
        int h = Math.max(1, Math.min(source.getHeight(), Math.round(cutHeight * scale)));
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        if (cropWidth > 0 && cropHeight > 0) {
            cut = Bitmap.createScaledBitmap(cut, cropWidth, cropHeight, true);
        }
        return writeJpeg(cut, "CROP", 90);
    }

    /** The picture re-encoded as JPEG at quality 80, at most 1280 px on its longer side. */
    private String compress(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : writeJpeg(bitmap, "COMPRESS", 80);
    }

    private String writeJpeg(Bitmap bitmap, String prefix, int quality) {
        File file = newCacheFile(prefix, "jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("not encoded");
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        return file.getPath();
    }
}
