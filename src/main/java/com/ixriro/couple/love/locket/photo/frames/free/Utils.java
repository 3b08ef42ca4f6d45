package com.ixriro.couple.love.locket.photo.frames.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where camera photos are stored, and how a stored photo is read back.
 */
public class Utils {

    /**
     * A new file for a camera photo (type MEDIA_TYPE_IMAGE) in the app's camera folder, named by the
     * time to the second; null when the folder can't be made or the type is not an image.
     */
    public static File getOutputMediaFile(int type) {
        File folder = new File(Environment.getExternalStorageDirectory(),
                ConstantVariable.DIC_PHOTEX + File.separator + ConstantVariable.FOLDER_PHOTEX_CAMERA);
        if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder, "IMG_" + time + ".jpg");
    }

    /**
     * A content Uri of this app's FileProvider for the file getOutputMediaFile names, or null.
     */
    public static Uri getOutputMediaFileUri(int type, Context context) {
        File file = getOutputMediaFile(type);
        return file == null ? null : FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /**
     * The photo at path scaled to the given width, keeping its aspect; null when it can't be read.
     */
    public static Bitmap getPhoto(String path, int width) {
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            return null;
        }
        int height = Math.max(1, Math.round((float) photo.getHeight() * width / photo.getWidth()));
        return Bitmap.createScaledBitmap(photo, width, height, true);
    }
}
