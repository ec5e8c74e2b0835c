/*
 * Saves two photos with a recording between them, opens FileDetails on the first photo and waits
 * for the decrypted copies in mobisafe/temp. The picture click then starts ActivityPicView, whose
 * "paths" extra lists only the two photos. fling() simulates swipes with touch events, and
 * colour() samples a pixel to tell which photo is on screen.
 */
package com.dortarex.MobiInfoSafe.PicView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dortarex.MobiInfoSafe.FileSafe.ActivitySelectSaveFolderTest;
import com.dortarex.MobiInfoSafe.FileSafe.FileDetails;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** FileDetails' picture opens the viewer on it; a fling shows the next photo of the folder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPicViewTest {

    @Test
    public void flingShowsNextPhoto() throws Exception {
        TestSupport.mountSafe();
        TestSupport.savePhoto("1.jpg", "one");
        // A recording in the same folder between the photos is not a picture of the viewer.
        ActivitySelectSaveFolderTest.saveRec("r.amr", "talk", 0);
        TestSupport.savePhoto("2.jpg", "two");
        Intent details = new Intent(RuntimeEnvironment.getApplication(), FileDetails.class)
                .putExtra("path", TestSupport.sd("mobisafe/image/1.jpg").getPath())
                .putExtra("DataType", 0);
        Activity fd = Robolectric.buildActivity(FileDetails.class, details).setup().get();
        File second = TestSupport.sd("mobisafe/temp/2.jpg");
        // FileDetails writes the decrypted copies into mobisafe/temp while the test runs on.
        // Waiting for the second copy and for the drawable means the overwrite below is not
        // replaced afterwards.
        TestSupport.waitFor(() -> second.exists());
        TestSupport.waitFor(() -> ((ImageView) fd.findViewById(R.id.filedetailsimage)).getDrawable() != null);
        // Both photos are red; the second's decrypted copy turns blue to tell them apart.
        TestSupport.writeJpeg(second, Color.BLUE);

        fd.findViewById(R.id.filedetails_iamge_ll).performClick();
        Intent started = shadowOf(fd).getNextStartedActivity();
        assertEquals(ActivityPicView.class.getName(), started.getComponent().getClassName());
        // Two paths: the recording is left out of the viewer's list.
        assertEquals(2, started.getStringArrayListExtra("paths").size());
        ActivityPicView view = Robolectric.buildActivity(ActivityPicView.class, started).setup().get();
        assertEquals(Color.RED, colour(view));

        // A negative dx swipes left and shows the next photo, and a positive dx goes back.
        fling(view, -200);
        assertEquals(Color.BLUE, colour(view));
        fling(view, 200);
        assertEquals(Color.RED, colour(view));
        // A picture whose copy is not there is not shown: the fling leaves the view as it is.
        fling(view, -200);
        TestSupport.sd("mobisafe/temp/1.jpg").delete();
        fling(view, 200);
        assertEquals(Color.BLUE, colour(view));
    }

    private static void fling(Activity view, int dx) {
        // Down, move and up events 20 ms apart at y = 100, with the move halfway. For example, dx
        // -200 goes from x 300 to 200 to 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
    }

    private static int colour(Activity view) {
        ImageView image = view.findViewById(R.id.image);
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
        // Thresholds are used because JPEG is lossy and pixels are not exact. Red above 200 gives
        // RED, otherwise blue above 200 gives BLUE, and any other pixel is returned raw so a
        // failed assertion shows its value.
        return Color.red(pixel) > 200 ? Color.RED : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
    }
}
