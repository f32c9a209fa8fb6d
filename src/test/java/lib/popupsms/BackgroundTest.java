/*
 * Checks the custom popup background from start to end. The test picks a source from the settings
 * screen's list, answers the picker or camera intent, and runs the cropper on a generated PNG. It
 * then checks the size of the saved background and header files, the custom-background flag, the
 * settings preview and the SMS popup. Other tests cover cancelling the cropper and opening it on a
 * file that doesn't exist. List positions are 0 for camera, 1 for gallery and 2 for clearing the
 * custom background.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import aba.giang.lib.SettingHelper;
import hit.sms.popup.SettingActivity;
import hit.widgets.HITAppLib;
import lib.sms.CropRectangleActivity;
import lib.sms.LibSMSActivity;

/** A picture from the gallery or the camera, cropped to the popup, becomes its background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
    private SettingActivity settings;

    @Before
    public void setUp() {
        Phone.setUp();
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers are ready.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Opens the background chooser and taps one entry. The row view is built from the list's own
     * adapter so the click carries the same position and id.
     */
    private void chooseBackground(int position) {
        settings.findViewById(R.id.layout_background).performClick();
        ListView list = (ListView) shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void writePicture(File file) throws IOException {
        // Writes a 900×1200 single-colour PNG, which is larger than the popup, so the cropper must
        // scale it. The parent directories are created because the camera path under Pictures may
        // not exist yet.
        Bitmap picture = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The picker's answer reaches the settings, which open the cropper. */
    private CropRectangleActivity answer(Intent request, Intent result) {
        // The settings screen answers the picker by starting the cropper, which is then built from
        // that intent and set up.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result);
        return Robolectric.buildActivity(CropRectangleActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * With inJustDecodeBounds set, only outWidth and outHeight are read from the file in the app's
     * private storage. No pixels are decoded.
     */
    private static BitmapFactory.Options size(String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = Phone.app().openFileInput(name)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    @Test
    public void galleryPictureIsCroppedToThePopupSavedWithABlurredHeaderAndShown() throws IOException {
        chooseBackground(1);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File file = new File(Phone.app().getCacheDir(), "beach.png");
        writePicture(file);

        CropRectangleActivity crop = answer(pick, new Intent().setData(Uri.fromFile(file)));
        crop.findViewById(R.id.crop).performClick();
        // Waits until the cropper is finishing, because the result code is only checked after the
        // crop is done.
        Phone.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The popup width is the default screen width minus space_large on both sides. With a
        // width of 720 and a margin of 24, for example, that gives 672.
        int width = HITAppLib.SCREEN_DEFAULT_WIDTH - 2 * settings.getResources().getDimensionPixelOffset(R.dimen.space_large);
        assertEquals(width, size("background.png").outWidth);
        assertEquals(settings.getResources().getDimensionPixelSize(R.dimen.popup_sms_new), size("background.png").outHeight);
        // The blurred header file has the same width as the background but the height of the
        // toolbar header.
        assertEquals(width, size("background_header.png").outWidth);
        assertEquals(settings.getResources().getDimensionPixelOffset(R.dimen.header_height), size("background_header.png").outHeight);
        assertTrue(SettingHelper.getInstance().isUsingCustomBackground());

        // Answers the request the settings screen started for a result. The preview then loads the
        // saved picture, so the test waits for a bitmap in it.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ImageView preview = (ImageView) settings.findViewById(R.id.background_popup);
        Phone.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);

        // An incoming SMS opens the popup, which shows both custom layers and uses the
        // custom-background drawables for its toolbar and buttons.
        Phone.receive("+15550001111", "hi");
        LibSMSActivity popup = Phone.started(LibSMSActivity.class).get();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.custom_background).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.custom_header).getVisibility());
        assertEquals(R.drawable.bg_popup_toolbar, shadowOf(popup.findViewById(R.id.toolbar).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_popup_edit, shadowOf(popup.findViewById(R.id.buttons).getBackground()).getCreatedFromResId());

        // Choosing entry 2 turns the custom background off, and the preview goes back to a
        // gradient shape.
        chooseBackground(2);
        assertFalse(SettingHelper.getInstance().isUsingCustomBackground());
        assertTrue(preview.getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void cameraPictureIsWrittenUnderPicturesThenCropped() throws IOException {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves on the
        // test device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chooseBackground(0);
        Intent capture = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a file named IMG_… under Pictures/SMSPopup. The test writes the
        // picture there itself, as the camera would.
        assertTrue(output.getPath().contains("/Pictures/SMSPopup/IMG_"));
        writePicture(new File(output.getPath()));

        // A camera reply has no data intent. The cropper must get the saved file's Uri through its
        // "DATA" extra instead.
        CropRectangleActivity crop = answer(capture, null);
        assertEquals(output, crop.getIntent().getParcelableExtra("DATA"));
        crop.findViewById(R.id.crop).performClick();
        Phone.waitFor(crop::isFinishing);
        assertTrue(SettingHelper.getInstance().isUsingCustomBackground());
    }

    @Test
    public void cancelSavesNothing() throws IOException {
        File file = new File(Phone.app().getCacheDir(), "beach.png");
        writePicture(file);
        CropRectangleActivity crop = Robolectric.buildActivity(CropRectangleActivity.class,
                new Intent(Phone.app(), CropRectangleActivity.class).setData(Uri.fromFile(file))).setup().get();
        // Cancelling finishes the cropper with RESULT_CANCELED, and no background file or flag is
        // left behind.
        crop.findViewById(R.id.cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(Phone.app().getFileStreamPath("background.png").exists());
        assertFalse(SettingHelper.getInstance().isUsingCustomBackground());
    }

    @Test
    public void anUnreadablePictureShowsAnErrorAndCloses() {
        // This file is never created, so the cropper can't read it. It shows the crop error toast
        // and finishes during setup.
        Uri missing = Uri.fromFile(new File(Phone.app().getCacheDir(), "missing.png"));
        CropRectangleActivity crop = Robolectric.buildActivity(CropRectangleActivity.class,
                new Intent(Phone.app(), CropRectangleActivity.class).setData(missing)).setup().get();
        assertEquals(Phone.app().getString(R.string.mess_error_crop), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
