/*
 * Lets the user fill two photo tiles, each from the gallery or the camera, shows each as a
 * circular preview, and on Go passes both file paths to EditorClass under the extras "bmp" and
 * "bmp1". Tapping a tile stores its slot (1 or 2) in static fields and opens a source dialog.
 * onActivityResult routes the result by request code and uses the stored slot to pick which path,
 * thumbnail and ImageView to update. It also records the source in per-slot flags, which onClick
 * later reads to choose which path fields to forward. Write-storage permission is requested at
 * startup and checked again before either source is launched. A banner, an Appnext bubble and an
 * interstitial are set up in onCreate, and the interstitial is shown on back press alongside a
 * rating dialog.
 */
package com.ixriro.couple.love.locket.photo.frames.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes: CAMERA_PICTURE and GALLERY_PICTURE tell onActivityResult which source
     * returned, and RC_WRITE_PERMISSION tags the storage permission request.
     */
    public static final int CAMERA_PICTURE = 1;
    public static final int GALLERY_PICTURE = 2;
    public static final int RC_WRITE_PERMISSION = 3;
    public static final String PARM_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Absolute path of the camera shot for the second tile; cameraFilePath holds the first, and
     * each stays null until a capture for that slot succeeds.
     */
    private String cameraFilePath1 = null;
    Context context;
    boolean gal1, gal2, cam1, cam2;
    ImageView user_photo1, user_photo2, go;
    InterstitialAd interstitial;
    /**
     * Gallery file paths for the first and second tile, read from the MediaStore DATA column of
     * the picked image.
     */
    String imageFilePath, imageFilePath1;
    private String cameraFilePath;
    Bitmap thumbnail;
    /**
     * Screen size in pixels, filled in onCreate; width is the target size passed to Utils.getPhoto
     * when decoding camera shots.
     */
    int width, height;
    Bitmap thumbnail1;
    /**
     * Output file of the pending camera capture, set in captureImage and read back in
     * onActivityResult, so only the latest capture's file is remembered.
     */
    File file;
    /**
     * Slot (1 or 2) of the tile last tapped; both fields are always set together in onClick, and
     * being static they outlive any single instance of this activity in the process.
     */
    private static int cam_main_count = 0;
    private static int gal_main_count = 0;
    /**
     * Source flags per slot: gal_count1/cam_count1 hold 1 and gal_count2/cam_count2 hold 2 when
     * that slot's image came from that source, else 0. Filling a slot sets one flag and clears the
     * other, so the latest pick wins.
     */
    private static int gal_count1 = 0;
    private static int gal_count2 = 0;
    private static int cam_count1 = 0;
    private static int cam_count2 = 0;
    GraphicsUtil graphicUtil = new GraphicsUtil();
    /**
     * Set to 1 and 2 when the first and second tile are tapped, before any image is returned; Go
     * requires both.
     */
    int addimg_cond1;
    int addimg_cond2;
    Appnext appnext; //Appnext object
    private static final String APP_API_KEY = "YOUR_APPNEXT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selection);


        // The interstitial is started loading here so it has time to finish before back is
        // pressed.
        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        context = this;
        appnext = new Appnext(this);
        appnext.setAppID(APP_API_KEY);
        appnext.showBubble();
        loadinterstitial();
        // Asks for write storage up front; the picker dialog checks again, because the user may
        // deny it here.
        checkWriteStoragePermission();

        // Screen metrics are read here because camera decoding later scales to the screen width.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        user_photo1 = findViewById(R.id.user_photo1);
        user_photo2 = findViewById(R.id.user_photo2);
        go = findViewById(R.id.go);
        user_photo1.setOnClickListener(this);
        user_photo2.setOnClickListener(this);
        go.setOnClickListener(this);
    }

    /**
     * Requests write storage only when it is not already granted, so an app that already has it
     * sees no prompt.
     */
    private void checkWriteStoragePermission() {
        //Check for Permission for Write External Storage
        //And request Permission to get access
        if (!EasyPermissions.hasPermissions(this, PARM_WRITE_EXTERNAL_STORAGE)) {
            requestWritePermission();
        }
    }

    /**
     * Shows the rationale string and requests write storage under RC_WRITE_PERMISSION.
     */
    private void requestWritePermission() {
        // Ask the user for the write permission.
        EasyPermissions.requestPermissions(this, getString(R.string.msg_write_permission), RC_WRITE_PERMISSION, PARM_WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Reports whether the device declares the back-facing camera feature; it is static, so it
     * needs only a Context.
     */
    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Creates the interstitial and starts loading it; onBackPressed shows it only if loading has
     * finished.
     */
    private void loadinterstitial() {
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }


    /**
     * A tile tap opens the source dialog and records the slot; Go checks both tiles and forwards
     * the paths that match each slot's recorded source.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_photo1) {  //  Function Created from User Photoo1 Click
            Image_Picker_Dialog();
            // These assignments can follow the dialog call because the dialog is asynchronous, so
            // no result can arrive before they run.
            gal_main_count = 1;
            cam_main_count = 1;
            addimg_cond1 = 1;
        } else if (v.getId() == R.id.user_photo2) { //  Function Created from User Photoo2 Click
            Image_Picker_Dialog();
            gal_main_count = 2;
            cam_main_count = 2;
            addimg_cond2 = 2;
        } else if (v.getId() == R.id.go)  // Function Created from Go Button Click Now we will go to Custom Editor Class for Editing the Frames We Have Created
        {
            // The flags are set on tap, not on a successful pick. If a tile was tapped but its
            // pick was cancelled, none of the branches below matches, and Go does nothing and
            // shows no toast.
            if (addimg_cond1 != 1 || addimg_cond2 != 2) {
                Toast.makeText(this, "Select Picture", Toast.LENGTH_SHORT).show();
            } else if (gal_count1 == 1 && gal_count2 == 2) {
                //if selected both from gallery
                Intent intent = new Intent(MainActivity.this, EditorClass.class);
                // The first tile's path always goes under "bmp" and the second under "bmp1",
                // whichever source each came from.
                intent.putExtra("bmp", imageFilePath);
                intent.putExtra("bmp1", imageFilePath1);
                startActivity(intent);

            } else if (cam_count1 == 1 && cam_count2 == 2) {
                //if both taken with the camera
                Intent intent = new Intent(MainActivity.this, EditorClass.class);
                intent.putExtra("bmp", cameraFilePath);
                intent.putExtra("bmp1", cameraFilePath1);
                startActivity(intent);

            } else if (gal_count1 == 1 && cam_count2 == 2) // if pic one from gallery and second pic directly from the camera
            {
                Intent intent = new Intent(MainActivity.this, EditorClass.class);
                intent.putExtra("bmp", imageFilePath);
                intent.putExtra("bmp1", cameraFilePath1);
                startActivity(intent);

            } else if (cam_count1 == 1 && gal_count2 == 2) // if pic one directly from the camera and second pic from gallery
            {
                Intent intent = new Intent(MainActivity.this, EditorClass.class);
                intent.putExtra("bmp", cameraFilePath);
                intent.putExtra("bmp1", imageFilePath1);
                startActivity(intent);

            }
        }
    }

    //Creating Function of Dialog box to Select from Gallery and Camera
    private void Image_Picker_Dialog() {        //creating the array of CharSequence to display the listitems

        // Choices are matched by their label text, so renaming an item here also means changing
        // the matching equals check below.
        final CharSequence[] items = {"Gallery Photo", "Camera Photo","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Picture Options!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Open gallery on Selection of Gallery Photo
                if (items[item].equals("Gallery Photo")) {
                    // Both sources require write storage first; without it, the request is made
                    // again and nothing is launched.
                    if (EasyPermissions.hasPermissions(MainActivity.this, PARM_WRITE_EXTERNAL_STORAGE)) {
                        // ACTION_PICK on external images, wrapped in a chooser; the result comes
                        // back under GALLERY_PICTURE.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, "Select File"), GALLERY_PICTURE);
                    } else {
                        requestWritePermission();
                    }
                } else if (items[item].equals("Camera Photo")) {
                    if (EasyPermissions.hasPermissions(MainActivity.this, PARM_WRITE_EXTERNAL_STORAGE)) {
                        if (checkCameraHardware(MainActivity.this)) {
                            // The camera result returns under CAMERA_PICTURE; the slot it fills
                            // comes from cam_main_count.
                            captureImage(CAMERA_PICTURE);
                        } else {
                            Toast.makeText(MainActivity.this, "Not have Camera", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        requestWritePermission();
                    }

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Grants read and write access on the output Uri to each activity that can handle the intent,
     * so whichever camera app runs can write the photo there.
     */
    public void permissionMethod(Intent intent, Uri path)
    {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
     //Capture Image Function
     private void captureImage(int RC) {
        try {
            // The Uri and the File come from separate Utils calls; onActivityResult reads the
            // photo from file, so both must name the same location.
            Uri fileUri = Utils.getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, this);
            file = Utils.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // With no Uri, the camera is not launched and no message is shown.
            if (fileUri != null)
            {

                Intent cameraintent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                permissionMethod(cameraintent1,fileUri);
                cameraintent1.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(cameraintent1, RC);

            }

        } catch (Exception e) {
            // A failure while setting up the capture is only printed, and the tile stays
            // unchanged.
            e.printStackTrace();
        }
    }

    //Handles the picked or captured Image and sets it on the matching imageView


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is checked only for the camera. A cancelled gallery pick reaches
        // Image_Selecting_Task with null data, and the exception is caught and logged there.
        if (requestCode == GALLERY_PICTURE) {
            Image_Selecting_Task(data);
        } else if (requestCode == CAMERA_PICTURE && resultCode == RESULT_OK) {
            try {
                // cam_main_count picks the slot; cam_countN marks a camera source, and gal_countN
                // is cleared so Go sends this path rather than an older gallery one.
                if (cam_main_count == 1) {
                    cam_count1 = 1;
                    gal_count1 = 0;
                    // The path is refreshed only when a file was prepared; otherwise the slot's
                    // previous camera path is reused.
                    if (file != null) {
                        cameraFilePath = file.getAbsolutePath();
                    }
                    if (cameraFilePath != null && !cameraFilePath.isEmpty()) {
                        thumbnail = Utils.getPhoto(cameraFilePath, width);
                    }
                    // Crops to a circle with 16 passed through; when no path is available,
                    // thumbnail keeps whatever it held before.
                    user_photo1.setImageBitmap(graphicUtil.getCircleBitmap(thumbnail, 16));
                } else if (cam_main_count == 2) {
                    cam_count2 = 2;
                    gal_count2 = 0;
                    if (file != null) {
                        cameraFilePath1 = file.getAbsolutePath();
                    }
                    if (cameraFilePath1 != null && !cameraFilePath1.isEmpty()) {
                        thumbnail1 = Utils.getPhoto(cameraFilePath1, width);
                    }
                    user_photo2.setImageBitmap(graphicUtil.getCircleBitmap(thumbnail1, 16));

                }

            } catch (Exception e) {
                // Failures are only logged; the source flags set above stay changed.
                Log.e("onActivityResult", "" + e);
            }
        }
    }

    //  Function Created for The Image Selection from the Gallery and if Image is Selected then we have Set the Image  on that imageView
    private void Image_Selecting_Task(Intent data) {
        try {
            Uri uriPickedImage = data.getData();

            String[] filePath = {MediaStore.Images.Media.DATA};
            // Looks up the file path in the MediaStore DATA column for the picked Uri;
            // managedQuery ties the cursor to this activity's lifecycle.
            Cursor myCursor = managedQuery(uriPickedImage, filePath, null, null, null);
            int columnIndex = myCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            myCursor.moveToFirst();
            if (uriPickedImage != null) {
                if (gal_main_count == 1) {
                    gal_count1 = 1;
                    cam_count1 = 0;
                    // Marks slot 1 as coming from the gallery and clears its camera flag,
                    // mirroring the camera branch.
                    imageFilePath = myCursor.getString(columnIndex);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // This first decode only fills o.outWidth and o.outHeight and does not
                    // allocate pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFilePath, o);
                    // The new size we want to scale to
                    final int REQUIRED_SIZE = 200;

                    // Find the correct scale value. It should be the power of 2.
                    int scale = 1;
                    // Doubles scale while both halved sides stay at least 200. For 1600x1200,
                    // scale goes 1, 2, 4 and stops because 1200/4/2 = 150, giving about 400x300.
                    // An image under 400 on either side decodes at full size.
                    while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                        scale *= 2;
                    }
                    // inJustDecodeBounds must be turned off, or the second decode would again
                    // return no bitmap.
                    o.inSampleSize = scale;
                    o.inJustDecodeBounds = false;
                    // This local thumbnail shadows the field, so gallery picks leave the field
                    // used by camera results unchanged.
                    Bitmap thumbnail = BitmapFactory.decodeFile(imageFilePath, o);
                    user_photo1.setImageBitmap(graphicUtil.getCircleBitmap(thumbnail, 16));
                } else if (gal_main_count == 2) {
                    gal_count2 = 2;
                    cam_count2 = 0;
                    // The second slot repeats the same steps into imageFilePath1, gal_count2 and
                    // user_photo2.
                    imageFilePath1 = myCursor.getString(columnIndex);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFilePath1, o);
                    // The new size we want to scale to
                    final int REQUIRED_SIZE = 200;

                    // Find the correct scale value. It should be the power of 2.
                    int scale = 1;
                    while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                        scale *= 2;
                    }
                    o.inSampleSize = scale;
                    o.inJustDecodeBounds = false;
                    Bitmap thumbnail1 = BitmapFactory.decodeFile(imageFilePath1, o);
                    user_photo2.setImageBitmap(graphicUtil.getCircleBitmap(thumbnail1, 16));

                } else {

                    // Reached only when no tile has been tapped yet in this process, since
                    // gal_main_count starts at 0.
                    Toast toast = Toast.makeText(this, "Sorry!!! You haven't seleceted any image!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

        } catch (Exception e) {
            // Any failure, including null data or a missing column, is logged, and the tile keeps
            // its old image.
            Log.e("onActivityResult", "" + e);
        }
    }


    @Override
    public void onBackPressed() {
        // The interstitial shows only if it has loaded. The rating dialog is shown either way, and
        // back itself does not finish the activity; only Exit does.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }

        AlertDialog.Builder ad1 = new AlertDialog.Builder(MainActivity.this);
        ad1.setMessage("Do you want to rate this app? ");
        // Not cancelable, so the user must choose NO, Exit or YES.
        ad1.setCancelable(false);
        ad1.setTitle("Please Rate This App");
        // NO only closes the dialog and leaves the user on this screen.
        ad1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        ad1.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });

        ad1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Opens this package's store page through the market scheme, but only if some
                // activity resolves it; otherwise YES just closes the dialog.
                final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
                    startActivity(rateAppIntent);


                }
            }
        });
        AlertDialog alert = ad1.create();

        alert.show();
    }
}
