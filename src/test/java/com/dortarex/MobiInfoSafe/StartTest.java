/*
 * Robolectric tests that launch the manifest's launcher activity, wait for the screen it hands on
 * to, and check what startup does to the safe's folders. A new install leads to the
 * password-setting screen and rebuilds the folders. A stored password leads to the password entry
 * screen and renames old plain files to .mob. Files the database does not know are dropped, and
 * without an SD card an alert ends the app.
 */
package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.dortarex.MobiInfoSafe.Settings.ActivitySetPSD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start. newInstall is the README's start command: it launches the activity the
 * manifest names MAIN/LAUNCHER with the SD card mounted and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the manifest's launcher activity and returns the intent it hands on. */
    private static Intent launch() throws Exception {
        // The launch intent comes from the package manager. If its class is not an Activity,
        // asSubclass throws ClassCastException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        // The one-element array lets the lambda keep the intent. getNextStartedActivity consumes
        // it, so it is read only until found, while the wait continues until the launcher is
        // finishing.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] != null || (next[0] = shadow.getNextStartedActivity()) != null)
                && activity.isFinishing());
        System.out.println("MobiInfoSafe: started " + launcher.getSimpleName()
                + ", reached " + next[0].getComponent().getShortClassName());
        return next[0];
    }

    @Test
    public void newInstall() throws Exception {
        // Only the storage state is set here, with no database rows, so this is an install that
        // has never run. The stale folder checks that the safe's folder gets cleared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.sd("mobisafe/stale").mkdirs();
        assertEquals(ActivitySetPSD.class.getName(), launch().getComponent().getClassName());
        // The first run clears the safe's folder and makes its three folders.
        assertFalse(TestSupport.sd("mobisafe/stale").exists());
        for (String dir : new String[] {"image", "REC", "temp"}) {
            assertTrue(TestSupport.sd("mobisafe/" + dir).isDirectory());
        }
    }

    @Test
    public void laterRunWithPassword() throws Exception {
        TestSupport.mountSafe();
        DBAdapter db = TestSupport.db();
        PasswordItem password = new PasswordItem();
        // The password is stored as the MD5 form of "secret", and configuration row 1 is set to
        // "1" before launching.
        password.m_password = CommonFunc.encodeByMD5("secret");
        db.AddPassword(password);
        ConfigurationItem notFirst = new ConfigurationItem();
        notFirst.m_configurationId = 1;
        notFirst.m_configurationData = "1";
        db.UpdateIsFirst(notFirst);
        // Files of an older version are renamed to *.mob.
        TestSupport.sd("mobisafe/image/1.jpg").createNewFile();
        TestSupport.sd("mobisafe/REC/2.amr").createNewFile();

        Intent next = launch();
        assertEquals(EnterPassword.class.getName(), next.getComponent().getClassName());
        // The default true makes a missing isHome extra fail the check.
        assertFalse(next.getBooleanExtra("isHome", true));
        assertTrue(TestSupport.sd("mobisafe/image/1.jpg.mob").exists());
        assertTrue(TestSupport.sd("mobisafe/REC/2.amr.mob").exists());
    }

    @Test
    public void firstRunDropsFilesTheDatabaseDoesNotKnow() throws Exception {
        TestSupport.mountSafe();
        SafeDataItem known = new SafeDataItem();
        known.m_strDataType = "0";
        known.m_iFolderID = 1;
        // The database row holds the plain path. Its .mob survives startup, while stray.jpg.mob,
        // which has no row, is deleted.
        known.m_strSavePath = TestSupport.sd("mobisafe/image/known.jpg").getPath();
        TestSupport.db().AddSafeData(known);
        TestSupport.sd("mobisafe/image/known.jpg.mob").createNewFile();
        TestSupport.sd("mobisafe/image/stray.jpg.mob").createNewFile();

        launch();
        assertTrue(TestSupport.sd("mobisafe/image/known.jpg.mob").exists());
        assertFalse(TestSupport.sd("mobisafe/image/stray.jpg.mob").exists());
    }

    @Test
    public void noSdCard() {
        // Without mountSafe the storage is not set to mounted, so Welcome shows MUST_SD. Pressing
        // the positive button finishes it.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(welcome.getString(R.string.MUST_SD),
                shadowOf(TestSupport.latestAlert()).getMessage().toString());
        TestSupport.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(welcome.isFinishing());
    }
}
