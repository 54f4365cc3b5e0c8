/*
 * Keeps canned answers in a SQLite database filled from two spreadsheet assets read with jxl, one
 * table for Chinese and one for other languages. Tables are created and loaded in
 * SQLiteOpenHelper.onCreate, which runs only when the database file does not exist yet.
 * prepareDatabase opens and closes a writable handle to trigger it, and search opens its own
 * handle per call. search picks the table by locale and matches the query against each
 * slash-separated keyword. It returns Solutions with duplicate details removed.
 */
package com.vivo.doctors.smartask;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class SolutionStore {

	private final String DB_NAME = "smart_ask.db";
	private final int DB_VERSION = 1;
	private final String TABLE_NAME = "smart_ask_solution";
	private final String TABLE_NAME_EN = "smart_ask_solution_en";
	private Context context;

	private SolutionStore() {
		// empty
	}

	public SolutionStore(Context context) {
		this.context = context;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context ctx) {
			super(ctx, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column order _id, type, keywords, detail, contents matters, since search reads
			// columns by index 1 to 4.
			String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "type INTEGER,"
					+ "keywords varchar(50)," + "detail varchar(100)," 
					+ "contents varchar(600))";
			db.execSQL(CREATE_TABLE);
			AssetManager am = context.getAssets();
			InputStream is = null;
			Workbook wb = null;
			try {
				is = am.open("config/smart_ask_solutions.xls");
				wb = Workbook.getWorkbook(is);
				Sheet st = wb.getSheet(0);
				int rows = st.getRows();
				// All rows of one sheet commit together; if an insert throws, endTransaction runs
				// without setTransactionSuccessful and rolls them back.
				db.beginTransaction();
				try {
					// Every sheet row, the first included, becomes a table row, so column 0 must
					// hold an integer for Integer.parseInt.
					for (int i = 0; i < rows; ++i) {
						db.execSQL("INSERT INTO " + TABLE_NAME
								+ " VALUES(NULL, ?, ?, ?, ?)",
								new Object[] {
										Integer.parseInt(st.getCell(0, i)
												.getContents().trim()),
										(String) st.getCell(1, i).getContents(),
										(String) st.getCell(2, i).getContents(),
										(String) st.getCell(3, i).getContents() });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (BiffException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (wb != null) {
					wb.close();
				}
			}

			// Same load as above, from the second asset into the table searched for non-Chinese
			// locales.
			CREATE_TABLE = "CREATE TABLE " + TABLE_NAME_EN + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "type INTEGER,"
					+ "keywords varchar(50)," + "detail varchar(100)," 
					+ "contents varchar(600))";
			db.execSQL(CREATE_TABLE);
			am = context.getAssets();
			is = null;
			wb = null;
			try {
				is = am.open("config/smart_ask_solutions_en.xls");
				wb = Workbook.getWorkbook(is);
				Sheet st = wb.getSheet(0);
				int rows = st.getRows();
				db.beginTransaction();
				try {
					for (int i = 0; i < rows; ++i) {
						db.execSQL("INSERT INTO " + TABLE_NAME_EN
								+ " VALUES(NULL, ?, ?, ?, ?)",
								new Object[] {
										Integer.parseInt(st.getCell(0, i)
												.getContents().trim()),
										(String) st.getCell(1, i).getContents(),
										(String) st.getCell(2, i).getContents(),
										(String) st.getCell(3, i).getContents() });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (BiffException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (wb != null) {
					wb.close();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
	}

	/**
	 * kind defaults to TYPE_LEFT, so database results render as left rows.
	 */
	public static class Solution {
		int type = -1;
		public String keywords = "";
		public String detail = "";
		public String contents = "";
		public int kind = SmartAskController.TYPE_LEFT;
		String time;

		Solution() {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Time is captured at construction without zero padding, so 9:05 becomes "9:5".
			time = hour + ":" + minute;
		}

		Solution(int type, String keywords, String detail, String contents) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			this.type = type;
			this.keywords = keywords;
			this.detail = detail;
			this.contents = contents;
			time = hour + ":" + minute;
		}

		public String getDetail() {
			return detail;
		}
	}

	/**
	 * Keeps the first row for each detail. The inner loop runs from the end so removals don't
	 * shift indices still to check. For example, details A,B,A,A become A,B.
	 */
	public static void removeDuplicates(ArrayList<Solution> solutions) {
		if (solutions == null) {
			return;
		}
		for (int i = 0; i < solutions.size() - 1; i++) {
			for (int j = solutions.size() - 1; j > i; j--) {
				if (solutions.get(i).getDetail()
						.equals(solutions.get(j).getDetail())) {
					solutions.remove(j);
				}
			}
		}
	}

	/**
	 * Only a language code ending in "zh" picks the Chinese table.
	 */
	private boolean isChineseLocale() {
		Locale l = context.getResources().getConfiguration().locale;
		String language = l.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Matching is by substring, not whole word. If several keyword parts of one row contain the
	 * query, that row is added several times. For example, "wifi/wlan" with query "w" adds it
	 * twice, and removeDuplicates keeps one.
	 */
	public List<Solution> search(String keywords) {
		List<Solution> solutions = null;

		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		solutions = new ArrayList<Solution>();
		String table_name = null;
		if (isChineseLocale()) {
			table_name = TABLE_NAME;
		} else {
			table_name = TABLE_NAME_EN;
		}
		Cursor cursor = db.rawQuery("select * from " + table_name, null);
		if (cursor == null) {
			db.close();
			return solutions;
		}

		keywords = keywords.toLowerCase(Locale.getDefault());
		while (cursor.moveToNext()) {
			// Column 2 is keywords, after _id and type.
			String[] feature = cursor.getString(2).split("/");
			for (String temp:feature) {
				if (temp.toLowerCase().contains(keywords)) {
					solutions.add(new Solution(cursor.getInt(1), cursor
						.getString(2), cursor.getString(3), cursor.getString(4)));
				}
			}
		}
		removeDuplicates((ArrayList<Solution>) solutions);
		cursor.close();
		db.close();
		return solutions;
	}

	/**
	 * Blocks while the tables are created and filled, which is why initSolutions calls it on a
	 * background thread.
	 */
	public void prepareDatabase() {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		dbHelper.getWritableDatabase();
		dbHelper.close();
	}

	/**
	 * Opens a fixed web address with ACTION_VIEW in whichever activity handles it.
	 */
	public void openForum(String keywords) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/"));
		context.startActivity(i);
	}
}
