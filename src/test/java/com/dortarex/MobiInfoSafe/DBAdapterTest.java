/*
 * Tests DBAdapter's upgrade of a version-2 database, along with its results on empty tables and
 * when folders are deleted. upgrade writes the old schema and rows straight into the database
 * file, then lets TestSupport.db open it. Afterwards there must be exactly four folders, the
 * fourth with id 4 and the HAVE_BEEN_RESTORE_FILES name. Each saved row's SavePath spells its old
 * Type and FolderID, so assertIn can find the row after the move and check its new folder.
 */
package com.dortarex.MobiInfoSafe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	/** A version-2 database: folders 1-3 and custom folder 5; rows saved as "Type/FolderID". */
	private DBAdapter upgrade(int[][] rows) {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath(DBAdapter.DB_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table CustomFolder (_id integer primary key,FolderName nvarchar,Reserved1 integer,ReservedStr nvarchar)");
		old.execSQL("create table SafeData (_id integer primary key,Type integer,FolderID integer,SavePath nvarchar,ThumbPath nvarchar,TextContent text,User_Reserved1 integer,User_Reserved2 integer,User_ReservedStr1 nvarchar,User_ReservedStr2 nvarchar)");
		for (int id : new int[] {1, 2, 3, 5}) {
			// Reserved1 holds id - 1, so folders 1, 2, 3 and 5 carry 0, 1, 2 and 4.
			old.execSQL("insert into CustomFolder (_id, FolderName, Reserved1) values (?, ?, ?)", new Object[] {id, "f" + id, id - 1});
		}
		for (int[] row : rows) {
			old.execSQL("insert into SafeData (Type, FolderID, SavePath) values (?, ?, ?)", new Object[] {row[0], row[1], row[0] + "/" + row[1]});
		}
		// Version 2 with these two tables is the old state the adapter has to convert when it
		// opens the file.
		old.setVersion(2);
		old.close();
		DBAdapter db = TestSupport.db();
		FolderItem[] folders = db.GetAllFolder();
		assertEquals(4, folders.length);
		assertEquals(4, folders[3].m_iFolderID);
		assertEquals(context.getString(R.string.HAVE_BEEN_RESTORE_FILES), folders[3].m_strFolderName);
		return db;
	}

	private static void assertIn(DBAdapter db, int folderId, String... paths) {
		for (String path : paths) {
			// The path doubles as the failure message, so a wrong mapping names the row it hit.
			assertEquals(path, folderId, db.GetSafeDataBySavepath(path).m_iFolderID);
		}
	}

	@Test
	public void upgradeWithUnfiledRows() {
		// With FolderID 0 rows present, folders count from 0: 0-2 are the defaults, 3 on are custom.
		DBAdapter db = upgrade(new int[][] {{0, 0}, {1, 0}, {2, 2}, {2, 3}, {0, 5}});
		// Both tests agree that a row in a default folder lands in folder Type + 1 and a row in a
		// custom folder in folder 4: here 0/0 goes to 1, 1/0 to 2 and 2/2 to 3, while 2/3 and 0/5
		// go to 4.
		assertIn(db, 1, "0/0");
		assertIn(db, 2, "1/0");
		assertIn(db, 3, "2/2");
		assertIn(db, 4, "2/3", "0/5");
	}

	@Test
	public void upgradeWithFiledRowsOnly() {
		DBAdapter db = upgrade(new int[][] {{0, 2}, {2, 3}, {0, 5}});
		// Without FolderID 0 rows, folders 1-3 are the defaults, so 0/2 lands in 1 and 2/3 in 3 by
		// Type, and custom 0/5 in 4.
		assertIn(db, 1, "0/2");
		assertIn(db, 3, "2/3");
		assertIn(db, 4, "0/5");
	}

	@Test
	public void emptyResultsAndDeleteAllFolderKeepsDefaults() {
		DBAdapter db = TestSupport.db();
		// An empty folder gives null, but an empty type gives a zero-length array.
		assertNull(db.GetSafeDataByFolderID(1));
		assertEquals(0, db.GetSafeDataByType(0).length);
		FolderItem mine = new FolderItem();
		mine.m_strFolderName = "Mine";
		db.AddCustomFolder(mine);
		db.AddCustomFolder(mine);
		// DeleteALLFolder removes both custom folders and leaves defaults 1 to 3; deleting those
		// by id too makes GetAllFolder return null rather than an empty array.
		assertTrue(db.DeleteALLFolder());
		FolderItem[] left = db.GetAllFolder();
		assertEquals(3, left.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, left[i].m_iFolderID);
			db.DeleteCustomFolderByID(i + 1);
		}
		assertNull(db.GetAllFolder());
	}
}
