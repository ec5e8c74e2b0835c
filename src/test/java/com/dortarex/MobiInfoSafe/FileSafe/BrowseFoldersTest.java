/*
 * Tests BrowseFolders on folder 1 holding two saved photos. Rows show remarks in the order saved,
 * and a click opens FileDetails with the plain path and DataType 0. An item whose .mob file is
 * gone raises FILE_HANE_BEEN_BROKEN and, once confirmed, disappears from both the list and the
 * database.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseFoldersTest {

	private static List<String> remarks(ListView list) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// txtFunc holds each row's remark.
			TextView t = adapter.getView(i, null, list).findViewById(R.id.txtFunc);
			shown.add(t.getText().toString());
		}
		return shown;
	}

	@Test
	public void listsItemsOpensDetailsAndDropsBrokenEntry() throws Exception {
		TestSupport.mountSafe();
		TestSupport.savePhoto("1.jpg", "first");
		TestSupport.savePhoto("2.jpg", "second");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowseFolders.class)
				.putExtra("mFolderID", 1);
		Activity a = Robolectric.buildActivity(BrowseFolders.class, i).setup().get();
		ListView list = a.findViewById(R.id.mylistview);
		assertEquals(Arrays.asList("first", "second"), remarks(list));

		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(FileDetails.class.getName(), details.getComponent().getClassName());
		// The path passed on is the plain name, without .mob.
		assertEquals(TestSupport.sd("mobisafe/image/1.jpg").getPath(), details.getStringExtra("path"));
		assertEquals(0, details.getIntExtra("DataType", -1));

		// Deleting only the .mob file leaves the row in place, which is the broken case.
		assertTrue(TestSupport.sd("mobisafe/image/2.jpg.mob").delete());
		list.performItemClick(null, 1, 1);
		// A broken item starts nothing and alerts instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.FILE_HANE_BEEN_BROKEN),
				shadowOf(TestSupport.latestAlert()).getMessage().toString());
		TestSupport.pressOk();
		// After OK the broken row is gone from the list, and folder 1 keeps one row.
		assertEquals(Arrays.asList("first"), remarks(list));
		assertEquals(1, TestSupport.db().GetSafeDataByFolderID(1).length);
	}
}
