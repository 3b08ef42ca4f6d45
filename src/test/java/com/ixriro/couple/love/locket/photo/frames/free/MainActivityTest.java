/*
 * Drives MainActivity under Robolectric with native graphics as a user would: tapping photo slots,
 * choosing from the options dialog, and pressing Back and Go. Each test checks what is shown,
 * requested or started. Every test builds its activity through start, which zeroes MainActivity's
 * static slot flags and clears FileProvider's cached roots, so no test inherits another's state.
 * The helpers chain: choose taps a slot and picks an item; gallery then answers the pick with a
 * content Uri backed by a one-row cursor holding a file path; camera writes a JPEG to
 * activity.file before reporting success. Shown bitmaps are judged by their centre colour and, for
 * slot photos, a transparent corner.
 */
package com.ixriro.couple.love.locket.photo.frames.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** Each job from the app's start: MainActivity as a person uses it, and the editor it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Item positions in a slot's options dialog, in the order its list shows: Gallery Photo,
     * Camera Photo, Cancel.
     */
    private static final int GALLERY = 0, CAMERA = 1, CANCEL = 2;

    /**
     * A fresh directory for each test, where gallery photos are written as real files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsTheScreenAndAsksForStorageOnlyWhenMissing() throws Exception {
        MainActivity activity = start(false);
        for (int id : new int[]{R.id.user_photo1, R.id.user_photo2, R.id.go, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Without the grant, starting asks for write storage under MainActivity's request code;
        // with it granted, no request is made at all.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.RC_WRITE_PERMISSION, request.requestCode);
        assertArrayEquals(new String[]{MainActivity.PARM_WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        assertNull(shadowOf(start(true)).getLastRequestedPermission());
    }

    @Test
    public void eachSlotOpensPictureOptionsThatCancelCloses() throws Exception {
        MainActivity activity = start(true);
        for (int slot : new int[]{R.id.user_photo1, R.id.user_photo2}) {
            AlertDialog dialog = choose(activity, slot, CANCEL);
            assertEquals("Picture Options!", shadowOf(dialog).getTitle().toString());
            assertArrayEquals(new CharSequence[]{"Gallery Photo", "Camera Photo", "Cancel"}, shadowOf(dialog).getItems());
            // Cancel closes the dialog and starts nothing, for either slot.
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        }
    }

    @Test
    public void backAsksForARating() throws Exception {
        MainActivity activity = start(true);
        AlertDialog dialog = back(activity, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Please Rate This App", shadowOf(dialog).getTitle().toString());
        // The rating dialog can't be cancelled away, only answered with a button; NEGATIVE just
        // closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.isShowing());

        // YES with no store on the device does nothing; with one, it opens this app's page.
        back(activity, AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Registering a ResolveInfo for that exact intent makes the package manager report a
        // handler, so the second YES starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(rate, new ResolveInfo());
        back(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals(rate.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // YES leaves the activity running; only NEUTRAL below finishes it.
        assertFalse(activity.isFinishing());

        back(activity, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPhotoIsShownRoundInTheSlotTapped() throws Exception {
        MainActivity activity = start(true);
        Intent picker = gallery(activity, R.id.user_photo1, jpeg(folder.newFile(), Color.RED));
        // The started intent carries the actual pick request under EXTRA_INTENT, hence the unwrap.
        Intent pick = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        gallery(activity, R.id.user_photo2, jpeg(folder.newFile(), Color.BLUE));

        // Different colours in the two slots show each result landing in the slot tapped, not in
        // the last one.
        assertRound(Color.RED, shown(activity, R.id.user_photo1));
        assertRound(Color.BLUE, shown(activity, R.id.user_photo2));
    }

    @Test
    public void pickWithoutPermissionAsksAgainAndCancelledPickKeepsTheSlot() throws Exception {
        MainActivity activity = start(false);
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        // Drains any launch made at start, so the null check below sees only what the Gallery
        // choice starts.
        shadowOf(activity).getNextStartedActivityForResult();
        choose(activity, R.id.user_photo1, GALLERY);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A new request object, not the one from start, shows the Gallery choice asked for
        // permission again.
        assertNotSame(atStart, shadowOf(activity).getLastRequestedPermission());

        activity = start(true);
        ImageView slot = activity.findViewById(R.id.user_photo1);
        Object before = slot.getDrawable();
        choose(activity, R.id.user_photo1, GALLERY);
        // RESULT_CANCELED with no data must leave the slot's drawable object itself untouched.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertSame(before, slot.getDrawable());
    }

    @Test
    public void cameraPhotoIsShownRoundInTheSlotTapped() throws Exception {
        MainActivity activity = start(true);
        camera(activity, R.id.user_photo1, Color.RED);
        // Slot 1's path is saved now, because the next camera choice replaces activity.file.
        String red = activity.file.getAbsolutePath();
        camera(activity, R.id.user_photo2, Color.BLUE);

        assertRound(Color.RED, shown(activity, R.id.user_photo1));
        assertRound(Color.BLUE, shown(activity, R.id.user_photo2));

        // Backing out of the camera keeps the slot's photo, for Go as well.
        choose(activity, R.id.user_photo1, CAMERA);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.go).performClick();
        // Go still sends the red shot's path, not the file the cancelled shot named.
        assertEquals(red, shadowOf(activity).getNextStartedActivity().getStringExtra("bmp"));
    }

    @Test
    public void captureWritesToTheProvidersUriOfTheFileReadBackAndNeedsACamera() throws Exception {
        MainActivity activity = start(true);
        choose(activity, R.id.user_photo1, CAMERA);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(MainActivity.CAMERA_PICTURE, capture.requestCode);
        // The capture must target the FileProvider Uri for activity.file, with the package name as
        // authority, so the camera writes exactly the file the activity later reads.
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName(), activity.file),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // With the camera feature switched off, choosing Camera only shows a toast and starts
        // nothing.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        choose(activity, R.id.user_photo2, CAMERA);
        assertEquals("Not have Camera", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void goOpensTheEditorShowingBothPhotos() throws Exception {
        MainActivity activity = start(true);
        File red = jpeg(folder.newFile(), Color.RED);
        File blue = jpeg(folder.newFile(), Color.BLUE);
        gallery(activity, R.id.user_photo1, red);
        gallery(activity, R.id.user_photo2, blue);
        activity.findViewById(R.id.go).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        // Go starts EditorClass with slot 1's path under "bmp" and slot 2's under "bmp1".
        assertEquals(EditorClass.class.getName(), editor.getComponent().getClassName());
        assertEquals(red.getPath(), editor.getStringExtra("bmp"));
        assertEquals(blue.getPath(), editor.getStringExtra("bmp1"));

        // The same intent is fed to a real EditorClass, whose photos are scaled but not cut round,
        // so only their centres are checked.
        EditorClass shown = Robolectric.buildActivity(EditorClass.class, editor).setup().get();
        assertCentre(Color.RED, shown(shown, R.id.photo1));
        assertCentre(Color.BLUE, shown(shown, R.id.photo2));
    }

    @Test
    public void goNeedsBothSlotsAndSendsEachSlotsPathFromGalleryOrCamera() throws Exception {
        MainActivity activity = start(true);
        // Go with no slot filled only shows a toast and starts nothing.
        activity.findViewById(R.id.go).performClick();
        assertEquals("Select Picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File photo = jpeg(folder.newFile(), Color.GREEN);
        // g: from the gallery, c: with the camera; for slot 1, then slot 2, then each taken again.
        for (String sources : new String[]{"gc", "cg", "cc", "ggc", "cccg"}) {
            activity = start(true);
            String[] paths = new String[2];
            for (int i = 0; i < sources.length(); i++) {
                // Slots alternate by index. For "cccg" the camera fills slot 1, slot 2, then slot
                // 1 again, and the gallery fills slot 2, so the expected paths are the third
                // camera file and the gallery file.
                int slot = i % 2;
                int id = slot == 0 ? R.id.user_photo1 : R.id.user_photo2;
                if (sources.charAt(i) == 'g') {
                    gallery(activity, id, photo);
                    paths[slot] = photo.getPath();
                } else {
                    camera(activity, id, Color.GREEN);
                    // Read right after the shot, since the next camera choice names a new file.
                    paths[slot] = activity.file.getAbsolutePath();
                }
            }
            activity.findViewById(R.id.go).performClick();
            Intent editor = shadowOf(activity).getNextStartedActivity();
            // The sequence is the failure message, so a failing case names itself.
            assertEquals(sources, paths[0], editor.getStringExtra("bmp"));
            assertEquals(sources, paths[1], editor.getStringExtra("bmp1"));
        }
    }

    /** Starts the app with the storage permission granted or not, and a camera. */
    private static MainActivity start(boolean granted) throws Exception {
        // The slot flags are static: each test starts them at 0, as a new process does.
        for (String name : new String[]{"cam_main_count", "gal_main_count", "gal_count1", "gal_count2", "cam_count1", "cam_count2"}) {
            // setInt with a null target writes the static value.
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        // FileProvider keeps its roots for the process, but each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        if (granted) {
            // Granted on the application before the build below, so the activity already sees it
            // at start.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PARM_WRITE_EXTERNAL_STORAGE);
        }
        // Camera support is switched back on, undoing any test that turned it off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // setup runs the activity through create, start and resume and makes it visible, so the
        // screen is laid out and any start-time permission request is already made.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a slot and picks an item of the menu it opens. */
    private static AlertDialog choose(Activity activity, int slotId, int item) throws Exception {
        if (item == CAMERA) {
            // Camera files are named by the second: each shot starts a new one, so shots differ.
            Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        }
        activity.findViewById(slotId).performClick();
        // Idling runs posted work so the dialog is shown before it is fetched; the idle after the
        // click lets the item's action, such as starting an activity, complete.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Presses Back, then a button of the rating dialog it opens. */
    private static AlertDialog back(Activity activity, int button) {
        activity.onBackPressed();
        // Runs posted work so the rating dialog exists and shows before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Picks the photo for the slot in the device's gallery; returns the picker's intent. */
    private static Intent gallery(MainActivity activity, int slotId, File photo) throws Exception {
        choose(activity, slotId, GALLERY);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Any content Uri works here; the shadowed resolver answers it with a row whose DATA
        // column holds the file path, the path Go later sends.
        Uri picked = Uri.parse("content://gallery/" + photo.getName());
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(picked, row);
        // The Uri goes back as the result's data with RESULT_OK, as a gallery pick returns it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        return picker;
    }

    /** Takes a photo of one colour for the slot, written where the camera would. */
    private static void camera(MainActivity activity, int slotId, int color) throws Exception {
        choose(activity, slotId, CAMERA);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The JPEG is written where the capture request pointed before success is reported, as a
        // real camera would.
        jpeg(activity.file, color);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * A 100 by 80 JPEG of one colour at quality 100, written to the given file and returned for
     * chaining.
     */
    private static File jpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static Bitmap shown(Activity activity, int viewId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
    }

    /** The bitmap's centre has the colour, give or take JPEG's rounding. */
    private static void assertCentre(int color, Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, each within 8, since JPEG can
        // shift a solid colour slightly; alpha is not compared. For Color.RED the shift of 16
        // expects 0xff, and the other shifts expect 0.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(pixel), color >> shift & 0xff, pixel >> shift & 0xff, 8);
        }
    }

    /** A round picture of the colour: transparent in the corner. */
    private static void assertRound(int color, Bitmap bitmap) {
        // Alpha 0 at the top-left corner shows the picture was cut round rather than shown square.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertCentre(color, bitmap);
    }
}
