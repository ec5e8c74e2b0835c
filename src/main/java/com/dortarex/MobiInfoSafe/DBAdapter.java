/*
 * Stores and retrieves the app's records in one SQLite database through a single writable handle:
 * folder rows in CustomFolder, item rows in SafeData that point at a folder through FolderID,
 * password rows in Password and a flag string in Configuration_Table. OpenDB must run before any
 * read or write method, since all of them use the handle it sets. Read methods run a query,
 * position the cursor on its first row, copy each column into a FolderItem, SafeDataItem,
 * PasswordItem or ConfigurationItem, then close the cursor. Write methods build ContentValues from
 * those same fields. The inner helper creates the tables with three default folders and a
 * configuration row, and on a version change regroups SafeData rows into default folders or a
 * restore folder.
 */
package com.dortarex.MobiInfoSafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	/**
	 * Table and column names used by the queries and by getColumnIndex; they must equal the names
	 * typed into the CREATE TABLE statements in onCreate, or lookups by name fail.
	 */
	public static final String FILE_TABLE = "CustomFolder";
	public static final String FILE_ID = "_id";
	public static final String FOLDERNAME = "FolderName";
	public static final String FILE_RESERVED1 = "Reserved1";
	public static final String FILE_RESERVEDSTR = "ReservedStr";

	/**
	 * Columns of SafeData; FOLDERID holds the _id of a CustomFolder row, which is how folder
	 * queries and folder deletes find their items.
	 */
	public static final String TYPE = "Type";
	public static final String FOLDERID = "FolderID";
	public static final String SAVEPATH = "SavePath";
	public static final String THUMBPATH = "ThumbPath";
	public static final String TEXTCONTENT = "TextContent";
	public static final String USER_RESERVED1 = "User_Reserved1";
	public static final String USER_RESERVED2 = "User_Reserved2";
	public static final String USER_RESERVEDSTR1 = "User_ReservedStr1";
	public static final String USER_RESERVEDSTR2 = "User_ReservedStr2";

	public static final String USER_TABLE = "SafeData";
	/**
	 * Every table's key column is named _id, so USER_ID, FILE_ID, PASSWORD_ID and CONFIGURATION_ID
	 * are interchangeable, which is why reading a CustomFolder cursor with USER_ID works.
	 */
	public static final String USER_ID = "_id";

	public static final String PASSWORD_TABLE = "Password";
	public static final String PASSWORD_ID = "_id";
	public static final String PASSWORD_PASSWORD = "Password_Password";
	public static final String PASSWORD_USERNAME = "Password_Username";
	public static final String PASSWORD_TEXT = "Password_Text";

	public static final String CONFIGURATION_TABLE = "Configuration_Table";
	public static final String CONFIGURATION_ID = "_id";
	public static final String CONFIGURATION_DATA = "Configuration_Data";

	public static final String DB_NAME = "MobiSafeInfo";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion on
	 * the next open; the folder migration there runs only for stored versions 2 or lower.
	 */
	private static final int DB_VERSION = 3;

	private static final String TAG = "DBAdapter";

	private final Context context;
	private DatabaseHelper DBHelper;
	/**
	 * Null until OpenDB runs; every query and write dereferences it, so calling them earlier
	 * throws NullPointerException.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(this.context);
	}

	/**
	 * Returns false whether or not the open succeeds; failures surface as exceptions from
	 * getWritableDatabase, which also runs onCreate or onUpgrade when the file is new or older.
	 */
	public boolean OpenDB() {
		this.db = DBHelper.getWritableDatabase();
		return false;
	}

	/**
	 * Closes the database through the helper; db still refers to the closed handle, so OpenDB must
	 * run again before further use. Always returns false.
	 */
	public boolean CloseDB() {
		DBHelper.close();
		return false;
	}

	/**
	 * VACUUM rebuilds the database file to reclaim free pages; true means it ran, false means an
	 * SQLException was caught and printed.
	 */
	boolean ShrinkDB() {
		boolean flag = false;
		String strSql = "vacuum";
		try {
			db.execSQL(strSql);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Expects the id to exist: with no matching row the cursor has no current row, so the first
	 * getInt throws rather than an empty item being returned.
	 */
	public FolderItem GetCustomFolderByIDInfo(int iFolderID) {
		FolderItem folderitem = new FolderItem();

		Cursor curs = this.GetFolderByIDInfo(iFolderID);

		int folderifolderID = curs.getInt(curs.getColumnIndex(USER_ID));
		String foldername = curs.getString(curs
				.getColumnIndex(FOLDERNAME));
		int folderireserved = curs.getInt(curs.getColumnIndex(FILE_RESERVED1));
		String folderstrreserved = curs.getString(curs
				.getColumnIndex(FILE_RESERVEDSTR));

		folderitem.m_iFolderID = folderifolderID;
		folderitem.m_strFolderName = foldername;
		folderitem.m_iReserved = folderireserved;
		folderitem.m_strReserved = folderstrreserved;
		curs.close();

		return folderitem;
	}

	/**
	 * The int id is concatenated straight into the where clause, needing no quoting. The cursor
	 * comes back on its first row and the caller must close it.
	 */
	Cursor GetFolderByIDInfo(int iFolderID) throws SQLException {
		Cursor mCursor = db.query(true, FILE_TABLE, new String[] { FILE_ID,
				FOLDERNAME, FILE_RESERVED1, FILE_RESERVEDSTR }, FILE_ID + "="
				+ iFolderID, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Reads only the first row returned, so with two folders of the same name one is ignored; with
	 * none, the reads throw as in GetCustomFolderByIDInfo.
	 */
	public FolderItem GetCustomFolderByName(String FolderName) {
		FolderItem folderitem = new FolderItem();

		Cursor curs = this.GetFolderByName(FolderName);

		int folderifolderID = curs.getInt(curs.getColumnIndex(USER_ID));
		String foldername = curs.getString(curs
				.getColumnIndex(FOLDERNAME));
		int folderireserved = curs.getInt(curs.getColumnIndex(FILE_RESERVED1));
		String folderstrreserved = curs.getString(curs
				.getColumnIndex(FILE_RESERVEDSTR));

		folderitem.m_iFolderID = folderifolderID;
		folderitem.m_strFolderName = foldername;
		folderitem.m_iReserved = folderireserved;
		folderitem.m_strReserved = folderstrreserved;
		curs.close();

		return folderitem;
	}

	/**
	 * The name is bound through a ? argument, so quotes in it need no escaping; String.valueOf
	 * turns a null name into the text "null", matching only a folder literally named that.
	 */
	Cursor GetFolderByName(String FolderName) throws SQLException {
		Cursor mCursor = db.query(true, FILE_TABLE, new String[] { FILE_ID,
				FOLDERNAME, FILE_RESERVED1, FILE_RESERVEDSTR }, FOLDERNAME
				+ "=?", new String[] { String.valueOf(FolderName) }, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Reads only the first row the query returns, and returns null when the Password table is
	 * empty.
	 */
	public PasswordItem GetPasswordInfo() {

		PasswordItem passworditem = null;
		passworditem = new PasswordItem();
		Cursor curs = db.query(PASSWORD_TABLE, new String[] { PASSWORD_ID,
				PASSWORD_PASSWORD, PASSWORD_USERNAME, PASSWORD_TEXT }, null,
				null, null, null, null);
		int curacount = curs.getCount();

		if (curacount == 0) {
			curs.close();
			return null;
		} else {
			curs.moveToFirst();
			passworditem = getpassword(curs);
			curs.close();
		}

		return passworditem;
	}

	/**
	 * Looks only at the row with _id 1, which onCreate inserts with data "0"; returns null when
	 * that row is missing.
	 */
	ConfigurationItem GetIsFirstInfo() {

		ConfigurationItem configurationitem = null;
		configurationitem = new ConfigurationItem();
		Cursor curs = db.query(CONFIGURATION_TABLE, new String[] {
				CONFIGURATION_ID, CONFIGURATION_DATA }, "_id=1", null, null,
				null, null, null);
		int curacount = curs.getCount();
		if (curacount == 0) {
			curs.close();
			return null;
		} else {
			curs.moveToFirst();
			configurationitem = getConfigurationItem(curs);
			curs.close();
		}
		return configurationitem;
	}

	/**
	 * Copies the row the cursor is on without moving it; positioning and closing the cursor are
	 * left to the caller.
	 */
	private ConfigurationItem getConfigurationItem(Cursor curs) {
		ConfigurationItem configurationitem = new ConfigurationItem();

		int conid = curs.getInt(curs.getColumnIndex(CONFIGURATION_ID));
		String condata = curs.getString(curs
				.getColumnIndex(CONFIGURATION_DATA));

		configurationitem.m_configurationId = conid;
		configurationitem.m_configurationData = condata;

		return configurationitem;
	}

	/**
	 * Same pattern as getConfigurationItem: columns are found by name, so the query must select
	 * all four password columns.
	 */
	private PasswordItem getpassword(Cursor curs) {
		PasswordItem passworditem = new PasswordItem();

		int passwordid = curs.getInt(curs.getColumnIndex(PASSWORD_ID));
		String password = curs.getString(curs.getColumnIndex(PASSWORD_PASSWORD));
		String passwordtext = curs
				.getString(curs.getColumnIndex(PASSWORD_TEXT));
		String username = curs
				.getString(curs.getColumnIndex(PASSWORD_USERNAME));

		passworditem.m_passwordid = passwordid;
		passworditem.m_password = password;
		passworditem.m_username = username;
		passworditem.m_password_text = passwordtext;

		return passworditem;
	}

	/**
	 * Returns null, not an empty array, when there are no folders; otherwise one item per row in
	 * whatever order SQLite returns, as the query has no ORDER BY.
	 */
	public FolderItem[] GetAllFolder() {
		FolderItem[] items = null;

		Cursor curs = GetAllCustomFolder();
		int count = curs.getCount();
		if (count == 0) {
			curs.close();
			return items;
		}
		// The array is sized from getCount, so the do-while fills exactly count slots: with 3
		// rows, moveToNext succeeds twice and i ends at 3.
		items = new FolderItem[count];
		curs.moveToFirst();
		int i = 0;
		do {
			items[i] = getfolderitem(curs);
			i++;
		} while (curs.moveToNext());
		curs.close();

		return items;
	}

	/**
	 * The returned cursor starts before the first row and is not closed here; a direct caller must
	 * close it.
	 */
	public Cursor GetAllCustomFolder() {
		Cursor curs = db.query(FILE_TABLE, new String[] { FILE_ID, FOLDERNAME,
				FILE_RESERVED1, FILE_RESERVEDSTR }, null, null, null, null,
				null);
		return curs;
	}

	/**
	 * The array has count slots but only slot 0 is filled, with the last row returned; with 5
	 * folders the result is the last folder followed by four nulls. Null when there are no
	 * folders.
	 */
	FolderItem[] GetTheLastFolder() {
		FolderItem[] items = null;

		Cursor curs = GetAllCustomFolder();
		int count = curs.getCount();
		if (count == 0) {
			curs.close();
			return items;
		}
		items = new FolderItem[count];
		curs.moveToLast();
		int i = 0;
		items[i] = getfolderitem(curs);
		curs.close();
		return items;
	}

	FolderItem getfolderitem(Cursor curs) {
		FolderItem folderitem = new FolderItem();

		int folderifolderID = curs.getInt(curs
				.getColumnIndex(FILE_ID));
		String foldername = curs.getString(curs
				.getColumnIndex(FOLDERNAME));
		int folderireserved = curs.getInt(curs.getColumnIndex(FILE_RESERVED1));
		String folderstrreserved = curs.getString(curs
				.getColumnIndex(FILE_RESERVEDSTR));

		folderitem.m_iFolderID = folderifolderID;
		folderitem.m_strFolderName = foldername;
		folderitem.m_iReserved = folderireserved;
		folderitem.m_strReserved = folderstrreserved;

		return folderitem;
	}

	/**
	 * _id is left out so SQLite assigns the next rowid; the return is that new id, or -1 when the
	 * insert fails.
	 */
	public long AddCustomFolder(FolderItem folderItem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(FOLDERNAME, folderItem.m_strFolderName);
		initialValues.put(FILE_RESERVED1, folderItem.m_iReserved);
		initialValues.put(FILE_RESERVEDSTR, folderItem.m_strReserved);

		return db.insert(FILE_TABLE, null, initialValues);
	}

	public long AddPassword(PasswordItem passworditem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PASSWORD_PASSWORD, passworditem.m_password);
		initialValues.put(PASSWORD_USERNAME, passworditem.m_username);
		initialValues.put(PASSWORD_TEXT, passworditem.m_password_text);
		return db.insert(PASSWORD_TABLE, null, initialValues);
	}

	/**
	 * Rewrites only the data column of the row whose _id is m_configurationId; true when at least
	 * one row changed.
	 */
	boolean UpdateIsFirst(ConfigurationItem configurationitem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONFIGURATION_DATA,
				configurationitem.m_configurationData);
		return db.update(CONFIGURATION_TABLE, initialValues, CONFIGURATION_ID
				+ "=" + configurationitem.m_configurationId, null) > 0;
	}

	public boolean UpdatePassword(PasswordItem passworditem) {

		ContentValues args = new ContentValues();
		args.put(PASSWORD_PASSWORD, passworditem.m_password);
		args.put(PASSWORD_USERNAME, passworditem.m_username);
		args.put(PASSWORD_TEXT, passworditem.m_password_text);

		// The row is matched by m_passwordid alone; false when no row has that id.
		return db.update(PASSWORD_TABLE, args, PASSWORD_ID + "="
				+ passworditem.m_passwordid, null) > 0;
	}

	public boolean UpdateCustomFolder(FolderItem folderItem) {

		ContentValues args = new ContentValues();
		args.put(FOLDERNAME, folderItem.m_strFolderName);
		args.put(FILE_RESERVED1, folderItem.m_iReserved);
		args.put(FILE_RESERVEDSTR, folderItem.m_strReserved);

		return db.update(FILE_TABLE, args, FILE_ID + "="
				+ folderItem.m_iFolderID, null) > 0;
	}

	/**
	 * Removes only the folder row; its SafeData items remain until DeleteFileDataByID removes
	 * them.
	 */
	boolean DeleteFileByID(long iFolderID) {
		return db.delete(FILE_TABLE, FILE_ID + "=" + iFolderID, null) > 0;
	}

	public boolean DeleteFileDataByID(long iFolderID) {
		return db.delete(USER_TABLE, FOLDERID + "=" + iFolderID, null) > 0;
	}

	public boolean DeleteALLData() {
		return db.delete(USER_TABLE, null, null) > 0;
	}

	/**
	 * Keeps _id 1 to 3, the three folders onCreate inserts first into the empty table, and removes
	 * every later folder; SafeData rows pointing at removed folders stay in place.
	 */
	public boolean DeleteALLFolder() {
		return db.delete(FILE_TABLE, FILE_ID + ">3", null) > 0;
	}

	/**
	 * Both deletes always run, folder row first. True only when each removed at least one row, so
	 * deleting an empty folder reports false even though its row is gone.
	 */
	public boolean DeleteCustomFolderByID(long iFolderID) {
		boolean back = false;
		boolean return1 = false;
		boolean return2 = false;

		return1 = DeleteFileByID(iFolderID);
		return2 = DeleteFileDataByID(iFolderID);

		if ((return1 == true) && (return2 == true)) {
			back = true;
		} else {
			back = false;
		}

		return back;
	}

	/**
	 * Removes every folder with this exact name, not just one.
	 */
	boolean DeleteFileByName(String name) {
		return db.delete(FILE_TABLE, FOLDERNAME + "=?",
				new String[] { String.valueOf(name) }) > 0;
	}

	/**
	 * Same delete as DeleteFileDataByID: removes the SafeData rows whose FolderID equals the
	 * argument.
	 */
	boolean DeleteFileDataByNametoID(long iFolderID) {
		return db.delete(USER_TABLE, FOLDERID + "=" + iFolderID, null) > 0;
	}

	/**
	 * The name and the id are not checked against each other: the name picks the folder rows, the
	 * id picks the SafeData rows. The result follows the same rule as DeleteCustomFolderByID.
	 */
	public boolean DeleteCustomFolderByName(String name, long iFolderID) {
		boolean back = false;
		boolean return1 = false;
		boolean return2 = false;

		return1 = DeleteFileByName(name);
		return2 = DeleteFileDataByNametoID(iFolderID);

		if ((return1 == true) && (return2 == true)) {
			back = true;
		} else {
			back = false;
		}
		return back;
	}

	/**
	 * All reads come before any field is assigned, so if one throws, for example on a cursor with
	 * no current row, the exception is printed and an item with its default field values is
	 * returned.
	 */
	SafeDataItem getdataitemBycursor(Cursor datacurs) {
		SafeDataItem dataitem = new SafeDataItem();
		try {
			int dataid = datacurs.getInt(datacurs.getColumnIndex(USER_ID));
			// Type is declared integer but read as a string, so a stored 0 arrives as "0".
			String datatype = datacurs.getString(datacurs.getColumnIndex(TYPE));
			int folderid = datacurs.getInt(datacurs.getColumnIndex(FOLDERID));
			String datasavepath = datacurs.getString(datacurs
					.getColumnIndex(SAVEPATH));
			String datathumbpath = datacurs.getString(datacurs
					.getColumnIndex(THUMBPATH));
			String datatextcontent = datacurs.getString(datacurs
					.getColumnIndex(TEXTCONTENT));
			int datareserved1 = datacurs.getInt(datacurs
					.getColumnIndex(USER_RESERVED1));
			int datareserved2 = datacurs.getInt(datacurs
					.getColumnIndex(USER_RESERVED2));
			String datastrreserved1 = datacurs.getString(datacurs
					.getColumnIndex(USER_RESERVEDSTR1));
			String datastrreserved2 = datacurs.getString(datacurs
					.getColumnIndex(USER_RESERVEDSTR2));

			dataitem.m_iDataID = dataid;
			dataitem.m_strDataType = datatype;
			dataitem.m_iFolderID = folderid;
			dataitem.m_strSavePath = datasavepath;
			dataitem.m_strThumbPath = datathumbpath;
			dataitem.m_strTextContent = datatextcontent;
			dataitem.m_iReserved1 = datareserved1;
			dataitem.m_iReserved2 = datareserved2;
			dataitem.m_strReserved1 = datastrreserved1;
			dataitem.m_strReserved2 = datastrreserved2;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataitem;
	}

	/**
	 * When no row has this id, no exception reaches the caller; the result is a blank item from
	 * getdataitemBycursor.
	 */
	SafeDataItem GetSafeDataByID(int iDataID) {
		SafeDataItem dataitem = null;

		dataitem = new SafeDataItem();

		Cursor datacurs = GetDataByID(iDataID);
		// Repeats the moveToFirst GetDataByID already did; the cursor stays on the same first row.
		datacurs.moveToFirst();
		dataitem = getdataitemBycursor(datacurs);
		datacurs.close();
		return dataitem;
	}

	Cursor GetDataByID(int iDataID) throws SQLException {
		Cursor dCursor = db.query(true, USER_TABLE, new String[] { USER_ID,
				TYPE, FOLDERID, SAVEPATH, THUMBPATH, TEXTCONTENT,
				USER_RESERVED1, USER_RESERVED2, USER_RESERVEDSTR1,
				USER_RESERVEDSTR2 }, USER_ID + "=" + iDataID, null, null, null,
				null, null);
		if (dCursor != null) {
			dCursor.moveToFirst();
		}
		return dCursor;
	}
	
	/**
	 * Reads the first row whose SavePath equals the argument; as with GetSafeDataByID, a missing
	 * path yields a default item instead of an exception.
	 */
	public SafeDataItem GetSafeDataBySavepath(String strSavepath) {
		SafeDataItem dataitem = null;

		dataitem = new SafeDataItem();

		Cursor datacurs = GetDataBySavepath(strSavepath);
		datacurs.moveToFirst();
		dataitem = getdataitemBycursor(datacurs);
		datacurs.close();
		return dataitem;
	}

	Cursor GetDataBySavepath(String strSavepath) throws SQLException {
		Cursor dCursor = db.query(true, USER_TABLE, new String[] { USER_ID,
				TYPE, FOLDERID, SAVEPATH, THUMBPATH, TEXTCONTENT,
				USER_RESERVED1, USER_RESERVED2, USER_RESERVEDSTR1,
				USER_RESERVEDSTR2 }, SAVEPATH + "=?",
				new String[] { String.valueOf(strSavepath) }, null, null,
				null, null);
		if (dCursor != null) {
			dCursor.moveToFirst();
		}
		return dCursor;
	}

	/**
	 * Unlike GetSafeDataByFolderID, returns an empty array, never null, when nothing matches; the
	 * getCount guard keeps the do-while from reading a row that does not exist.
	 */
	public SafeDataItem[] GetSafeDataByType(int iDataType) {
		SafeDataItem[] safedataitem = null;
		Cursor curs = GetDataByType(iDataType);
		safedataitem = new SafeDataItem[curs.getCount()];
		curs.moveToFirst();
		int i = 0;
		if (curs.getCount() > 0) {
			do {
				safedataitem[i] = getdataitemBycursor(curs);
				i++;
			} while (curs.moveToNext());
		}
		curs.close();
		return safedataitem;
	}

	/**
	 * Type is compared with an unquoted integer; AddSafeData writes m_strDataType into this
	 * integer-affinity column, where SQLite stores numeric text such as "2" as the integer 2, so
	 * such rows match.
	 */
	Cursor GetDataByType(int iDataType) throws SQLException {
		Cursor dCursor = db.query(true, USER_TABLE, new String[] { USER_ID,
				TYPE, FOLDERID, SAVEPATH, THUMBPATH, TEXTCONTENT,
				USER_RESERVED1, USER_RESERVED2, USER_RESERVEDSTR1,
				USER_RESERVEDSTR2 }, TYPE + "=" + iDataType, null, null, null,
				null, null);
		if (dCursor != null) {
			dCursor.moveToFirst();
		}
		return dCursor;
	}

	/**
	 * Returns null when the folder has no items.
	 */
	public SafeDataItem[] GetSafeDataByFolderID(int iFolderID) {
		SafeDataItem[] safedataitem = null;

		Cursor curs = GetDataByFolderID(iFolderID);
		int count = curs.getCount();
		if (count == 0) {
			curs.close();
			return safedataitem;
		}
		safedataitem = new SafeDataItem[count];
		curs.moveToFirst();
		int i = 0;
		do {
			safedataitem[i] = getdataitemBycursor(curs);
			i++;
		} while (curs.moveToNext());
		curs.close();

		return safedataitem;

	}

	Cursor GetDataByFolderID(int iFolderID) throws SQLException {
		Cursor dCursor = db.query(true, USER_TABLE, new String[] { USER_ID,
				TYPE, FOLDERID, SAVEPATH, THUMBPATH, TEXTCONTENT,
				USER_RESERVED1, USER_RESERVED2, USER_RESERVEDSTR1,
				USER_RESERVEDSTR2 }, FOLDERID + "=" + iFolderID, null, null,
				null, null, null);
		if (dCursor != null) {
			dCursor.moveToFirst();
		}
		return dCursor;
	}

	/**
	 * The returned rowid becomes the item's _id, the value GetSafeDataByID and DeleteSafeDataByID
	 * take.
	 */
	public long AddSafeData(SafeDataItem dataItem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TYPE, dataItem.m_strDataType);
		initialValues.put(FOLDERID, dataItem.m_iFolderID);
		initialValues.put(SAVEPATH, dataItem.m_strSavePath);
		initialValues.put(THUMBPATH, dataItem.m_strThumbPath);
		initialValues.put(TEXTCONTENT, dataItem.m_strTextContent);
		initialValues.put(USER_RESERVED1, dataItem.m_iReserved1);
		initialValues.put(USER_RESERVED2, dataItem.m_iReserved2);
		initialValues.put(USER_RESERVEDSTR1, dataItem.m_strReserved1);
		initialValues.put(USER_RESERVEDSTR2, dataItem.m_strReserved2);

		return db.insert(USER_TABLE, null, initialValues);
	}

	/**
	 * SavePath acts as the key: every row with the item's path gets all nine columns overwritten,
	 * and _id is not consulted. The log line records whether any row matched.
	 */
	boolean UpdataSafeData(SafeDataItem dataItem) {
		boolean flag = false;

		ContentValues args = new ContentValues();
		args.put(TYPE, dataItem.m_strDataType);
		args.put(FOLDERID, dataItem.m_iFolderID);
		args.put(SAVEPATH, dataItem.m_strSavePath);
		args.put(THUMBPATH, dataItem.m_strThumbPath);
		args.put(TEXTCONTENT, dataItem.m_strTextContent);
		args.put(USER_RESERVED1, dataItem.m_iReserved1);
		args.put(USER_RESERVED2, dataItem.m_iReserved2);
		args.put(USER_RESERVEDSTR1, dataItem.m_strReserved1);
		args.put(USER_RESERVEDSTR2, dataItem.m_strReserved2);

		if (db.update(USER_TABLE, args, SAVEPATH + "=?",
				new String[] { String.valueOf(dataItem.m_strSavePath) }) > 0) {
			flag = true;
		}
		Log.i(TAG, "flag" + flag);

		return flag;
	}

	/**
	 * Changes only TextContent; SavePath is written back with the same value it was matched on,
	 * and other columns keep their stored values.
	 */
	public boolean UpdataSafeDataText(SafeDataItem dataItem) {
		boolean flag = false;

		ContentValues args = new ContentValues();
		args.put(SAVEPATH, dataItem.m_strSavePath);
		args.put(TEXTCONTENT, dataItem.m_strTextContent);

		if (db.update(USER_TABLE, args, SAVEPATH + "=?",
				new String[] { String.valueOf(dataItem.m_strSavePath) }) > 0) {
			flag = true;
		}
		Log.i(TAG, "flag" + flag);

		return flag;
	}

	boolean DeleteSafeDataByID(int iDeleteID) {
		return db.delete(USER_TABLE, USER_ID + "=" + iDeleteID, null) > 0;
	}
	
	/**
	 * Removes every row with this path, not just one.
	 */
	public boolean DeleteSafeDataByPath(String path) {
		return db.delete(USER_TABLE, SAVEPATH + "=?",
				new String[] { String.valueOf(path) }) > 0;
	}

	boolean DeleteSafeDataByType(int iDeleteType) {
		return db.delete(USER_TABLE, TYPE + "=" + iDeleteType, null) > 0;
	}

	/**
	 * The mode selects what iID means: 0 is a SafeData _id, 1 a FolderID, 2 a Type value. Any
	 * other mode deletes nothing and returns false.
	 */
	boolean DeleteSafeData(int iDeleteType, int iID) {
		boolean back = false;

		switch (iDeleteType) {
		case 0:
			back = DeleteSafeDataByID(iID);
			break;

		case 1:
			back = DeleteFileDataByID(iID);
			break;

		case 2:
			back = DeleteSafeDataByType(iID);
			break;

		default:
			break;
		}

		return back;
	}
	
	/**
	 * A non-static inner class, so its callbacks reach DBAdapter's context field for string
	 * resources; the constructor's context parameter is only in scope inside the constructor.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs when the database file has no tables yet. The three folder inserts go into an empty
		 * table, so they get _id 1, 2 and 3, with Reserved1 0, 1 and 2. The configuration row
		 * likewise gets _id 1, the row GetIsFirstInfo reads.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists CustomFolder (_id integer primary key,FolderName nvarchar,Reserved1 integer,ReservedStr nvarchar)");
			// 为新表添加默认文件夹
			ContentValues values1 = new ContentValues();
			values1.put(FOLDERNAME, context.getText(R.string.PHOTOGRAPH)
					.toString());
			values1.put(FILE_RESERVED1, 0);
			db.insert(FILE_TABLE, FOLDERNAME, values1);

			ContentValues values2 = new ContentValues();
			values2.put(FOLDERNAME, context.getText(R.string.RECORDING)
					.toString());
			values2.put(FILE_RESERVED1, 1);
			db.insert(FILE_TABLE, FOLDERNAME, values2);

			ContentValues values3 = new ContentValues();
			values3.put(FOLDERNAME, context.getText(R.string.TEXT).toString());
			values3.put(FILE_RESERVED1, 2);
			db.insert(FILE_TABLE, FOLDERNAME, values3);

			// 创建数据信息表
			db.execSQL("create table if not exists SafeData (_id integer primary key,Type integer,FolderID integer,SavePath nvarchar,ThumbPath nvarchar,TextContent text,User_Reserved1 integer,User_Reserved2 integer,User_ReservedStr1 nvarchar,User_ReservedStr2 nvarchar)");

			db.execSQL("create table if not exists Password (_id integer primary key,Password_Password nvarchar,Password_Text nvarchar,Password_Username nvarchar)");
			db.execSQL("create table if not exists Configuration_Table (_id integer primary key,Configuration_Data nvarchar)");

			ContentValues initialValues = new ContentValues();
			initialValues.put(CONFIGURATION_DATA, "0");
			db.insert(CONFIGURATION_TABLE, CONFIGURATION_DATA, initialValues);
		}

		/**
		 * Runs when the stored version is below DB_VERSION. The configuration steps run for every
		 * old version: the CREATE is skipped if the table exists, but the insert still adds a row
		 * with the next rowid, leaving any existing _id 1 row unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql = "create table if not exists Configuration_Table (_id integer primary key,Configuration_Data nvarchar)";
			db.execSQL(sql);
			ContentValues initialValues = new ContentValues();
			initialValues.put(CONFIGURATION_DATA, "0");
			db.insert(CONFIGURATION_TABLE, CONFIGURATION_DATA, initialValues);

			//移动数据FolderID
			if (oldVersion <= 2) {
				
				// Runs only when upgrading from version 2 or earlier. Whether any item has
				// FolderID 0 chooses the mapping: with such rows, items in folders 0 to 2 are
				// regrouped by Type; without them, items in folders 1 to 3 are.
				Cursor curs_id = db.query("SafeData", null, "FolderID = 0", null, null, null,
						null);
				if (curs_id.getCount() > 0) {
					// Custom folders above 3 are dropped before the restore folder is inserted, so
					// while folders 1 to 3 exist the new folder takes rowid 4.
					db.execSQL("DELETE FROM CustomFolder WHERE _id > 3");
					ContentValues args = new ContentValues();

					args.put("FolderName", context.getString(R.string.HAVE_BEEN_RESTORE_FILES));
					args.put("Reserved1", 7);
					db.insert("CustomFolder", null, args);

					// The new folder's id is found again by name rather than taken from insert's
					// return value; getInt(0) reads _id, the first column of CustomFolder.
					Cursor cursor = db.query("CustomFolder", null,
							"FolderName = ?",
							new String[] { context.getString(R.string.HAVE_BEEN_RESTORE_FILES) },
							null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst() == true) {
							int lfolder_id = cursor.getInt(0);
							// Items in folder 3 or above move to the restore folder before the
							// type mapping runs. With the restore folder at 4, the FolderID < 3
							// updates touch only rows that started at 0, 1 or 2: Type 1 in
							// FolderID 0 becomes 2, and anything in FolderID 5 becomes 4.
							db.execSQL("update SafeData set FolderID ="
									+ lfolder_id + " where FolderID > 2");
						}
						cursor.close();
					}
					
					//移动文件类型到对应的默认文件夹中,1、照片2、录音3、文本
					//照片	
					db.execSQL("update SafeData set FolderID = 1 where Type = 0 and FolderID < 3");
					//录音	
					db.execSQL("update SafeData set FolderID = 2 where Type = 1 and FolderID < 3");
					//文本
					db.execSQL("update SafeData set FolderID = 3 where Type = 2 and FolderID < 3");
				
					
				}else{
					//移动文件类型到对应的默认文件夹中,1、照片2、录音3、文本
					//照片	
					db.execSQL("update SafeData set FolderID = 1 where Type = 0 and FolderID < 4");
					//录音	
					db.execSQL("update SafeData set FolderID = 2 where Type = 1 and FolderID < 4");
					//文本
					db.execSQL("update SafeData set FolderID = 3 where Type = 2 and FolderID < 4");
					
					
					//移到到被还原文件夹
					db.execSQL("DELETE FROM CustomFolder WHERE _id > 3");
					// In this branch the order is reversed: items in FolderID 1 to 3 were first
					// regrouped by Type into folders 1, 2 and 3, and only then are folders above 3
					// replaced by the restore folder.
					ContentValues args = new ContentValues();

					args.put("FolderName", context.getString(R.string.HAVE_BEEN_RESTORE_FILES));
					args.put("Reserved1", 7);
					db.insert("CustomFolder", null, args);

					Cursor cursor = db.query("CustomFolder", null,
							"FolderName = ?",
							new String[] { context.getString(R.string.HAVE_BEEN_RESTORE_FILES) },
							null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst() == true) {
							int lfolder_id = cursor.getInt(0);
							// With the restore folder at 4, only items whose folder was above 3
							// before this branch match and are moved into it.
							db.execSQL("update SafeData set FolderID ="
									+ lfolder_id + " where FolderID > 3");
						}
						cursor.close();
					}
					
											
				}
				// Closed after either branch; it was used only for its row count.
				curs_id.close();
			}
			
		
		}
	}

}
