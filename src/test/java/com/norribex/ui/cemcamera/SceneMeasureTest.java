/*
 * Follows a scene from the measure screen. The location fix becomes an address, a meter connects,
 * and the camera permission is requested. CameraDialog then previews and takes a photo, the
 * meter's frames fill the dialog, and publishing puts the scene first in the ContentFragment feed.
 * The dialog is then closed mid-run and again before any frame, to show that the run stops and its
 * reading is not kept. The second test covers the signed-out button.
 */
package com.norribex.ui.cemcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.norribex.RobolectricBase;
import com.norribex.bean.NoteBean;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.dt_96_english.R;
import com.norribex.fragment.MeasureFragment;
import com.norribex.util.BitmapUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.meter.Meter;

/** A scene, a photo with the meter's reading, published to the scenes tab. */
public class SceneMeasureTest extends RobolectricBase {

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void photoWithReadingIsPublished() throws Exception {
        // The id returned by signUp is how the new scene is recognised in the feed later.
        String userId = signUp();
        MainActivity main = startMain();
        MeasureFragment f = (MeasureFragment) main.getSupportFragmentManager().findFragmentByTag("MeasureFragment");
        click(main.findViewById(R.id.id_bottom_second));
        click(main.findViewById(R.id.id_bottom_first));
        View scene = main.findViewById(R.id.measure_scene_bt);
        // Neither a meter nor a location is known yet, and the button only shows the measure tip.
        click(scene);
        assertEquals(main.getString(R.string.measureFragment_measure_tip), toast());

        // Where the phone is: the location service's fix, then the geocoder's address.
        Address address = new Address(Locale.UK);
        address.setLocality("Harbourside");
        address.setAddressLine(0, "12 Harbour Road");
        // The activity's own geocoder answers with this address, so its locality and first address
        // line are what the screen shows.
        shadowOf((Geocoder) ReflectionHelpers.getField(main, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.1);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);
        waitFor(() -> "Harbourside".equals(text(main.findViewById(R.id.id_title_location))));
        assertEquals("12 Harbour Road", text(main.findViewById(R.id.measure_location_tv)));

        Meter meter = new Meter("AA:BB:CC:DD:EE:02", "WLT-96");
        meter.advertise();
        idle();
        // With the camera permission denied, the scene button requests it and does not open the
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(scene);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Tapped again while the question is open: Android answers at once, with no results.
        click(scene);
        assertEquals(main.getString(R.string.permission_camera), toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand after granting, and the dialog opens only then.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        CameraDialog dialog = (CameraDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The preview starts once the surface reports a size, here 720 by 1280.
        shadowOf(dialog.mSurfaceView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(dialog, "mCamera")).isPreviewing());
        click(dialog.mCameraPhoto);
        assertEquals(View.VISIBLE, dialog.mPreviewImv.getVisibility());
        assertEquals(View.VISIBLE, dialog.mTop.getVisibility());

        // The dialog shows an intermediate frame's PM2.5, 40, before the run finishes.
        meter.send(Meter.frame(0xF2, 40, 60, 20.5, 40.2, 2024, 3, 5, 9, 7));
        idle();
        assertEquals("40", text(dialog.pm2_5));
        meter.send(Meter.frame(Meter.DONE, 80, 120, 21.5, 45.3, 2024, 3, 5, 9, 8));
        idle();
        // The location comes from the geocoder's first address line, and the AQI 107 from the
        // finished frame's 80 and 120.
        assertEquals("12 Harbour Road", text(dialog.location));
        assertEquals("2024-03-05 09:08", text(dialog.time));
        assertEquals("Humidity 45.3%", text(dialog.humidity));
        assertEquals("Temperature 21.5℃", text(dialog.temperature));
        assertEquals("107", text(dialog.aqi));
        assertEquals("Three", dialog.aqiView.text);
        assertEquals("80", text(dialog.pm2_5));
        assertEquals("120", text(dialog.pm10));

        // The shadow camera's picture is empty: a real one takes its place.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(BitmapUtil.getRealFilePath(main, "DT_96/scene", "scene.jpg")));
        // Publishing closes the dialog first, and the success toast follows.
        click(dialog.mTopPublish);
        waitFor(() -> !dialog.isShowing());
        waitForToast(main.getString(R.string.mainActivity_scene_success));
        RecyclerArrayAdapter<NoteBean> scenes = ReflectionHelpers.getField(
                main.getSupportFragmentManager().findFragmentByTag("ContentFragment"), "adapter");
        // The feed, newest first, begins with this user's new scene.
        waitFor(() -> scenes.getCount() > 0 && userId.equals(scenes.getItem(0).getUser().getUser_id()));
        // The published scene carries the finished frame's PM2.5 and the geocoded address as its
        // position.
        assertEquals(80, scenes.getItem(0).getNote_content().getContent_detail().getPm2p5());
        assertEquals("12 Harbour Road", scenes.getItem(0).getNote_content().getContent_detail().getPosition());

        // Closed mid-run: the run stops and its reading is kept nowhere.
        click(scene);
        assertTrue(dialog.isShowing());
        meter.send(Meter.frame(0xF2, 50, 70, 20, 40, 2024, 3, 5, 9, 20));
        idle();
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        // isStart on MeasureFragment is false once the dialog is closed, so the run has ended.
        assertFalse((Boolean) ReflectionHelpers.getField(f, "isStart"));
        // A finished frame sent after closing fills no measureBean. No NoteContentDetailBean row
        // exists at all, not even one for the scene published above.
        meter.send(Meter.frame(Meter.DONE, 55, 75, 20, 40, 2024, 3, 5, 9, 21));
        idle();
        assertNull(ReflectionHelpers.getField(dialog, "measureBean"));
        assertEquals(0, DataSupport.findAll(NoteContentDetailBean.class).size());

        // Closed before its first frame: the run stops all the same.
        click(scene);
        dialog.onBackPressed();
        idle();
        // Even when no frame was seen before closing, the later finished frame fills no
        // measureBean.
        meter.send(Meter.frame(Meter.DONE, 56, 76, 20, 40, 2024, 3, 5, 9, 22));
        idle();
        assertNull(ReflectionHelpers.getField(dialog, "measureBean"));
    }

    @Test
    public void signedOutSceneButtonAsksToSignIn() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.measure_scene_bt));
        // Without a signed-in user the button shows the scene tip.
        assertEquals(main.getString(R.string.measureFragment_measure_scene_tip), toast());
    }
}
