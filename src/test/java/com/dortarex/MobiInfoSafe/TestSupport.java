package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Button;

import com.dortarex.MobiInfoSafe.FileSafe.ActivitySelectSaveFolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Shared steps of the tests: the SD card, the safe's folders, waiting for worker threads. */
public final class TestSupport {
    private TestSupport() {}

    /** Mounts the SD card, makes the safe's folders and clears the lock timing. */
    public static File mountSafe() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommonFunc.onResumeTime = 0;
        CommonFunc.onPauseTime = 0;
        for (String dir : new String[] {"image", "REC", "temp"}) {
            sd("mobisafe/" + dir).mkdirs();
        }
        return Environment.getExternalStorageDirectory();
    }

    public static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** An open database of the app, as the screens see it. */
    public static DBAdapter db() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.OpenDB();
        return db;
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    public static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the latest alert dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void pressAlert(int which) {
        Button button = latestAlert().getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void pressOk() {
        pressAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** Writes a small JPEG of one colour, as the camera would. */
    public static File writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Saves a photo through ActivitySelectSaveFolder, as the camera flow does: the plain file
     * /mobisafe/image/fileName is written, the remark typed and OK pressed. Returns the plain
     * bytes; the safe then holds fileName + ".mob".
     */
    public static byte[] savePhoto(String fileName, String remark) throws Exception {
        File plain = writeJpeg(sd("mobisafe/image/" + fileName), Color.RED);
        byte[] bytes = java.nio.file.Files.readAllBytes(plain.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectSaveFolder.class)
                .putExtra("fileName", fileName)
                .putExtra("fileTime", System.currentTimeMillis())
                .putExtra("DataType", "0");
        Activity save = Robolectric.buildActivity(ActivitySelectSaveFolder.class, intent).setup().get();
        ((android.widget.EditText) save.findViewById(R.id.RemarksEdittext)).setText(remark);
        save.findViewById(R.id.Button01).performClick();
        ShadowLooper.idleMainLooper();
        return bytes;
    }
}
