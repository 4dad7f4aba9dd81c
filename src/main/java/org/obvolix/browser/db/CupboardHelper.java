/*
 * Opens the SQLite database file "sys.db" at schema version 4 and lets the Cupboard library manage
 * its tables. The constructor registers the entity classes with the global Cupboard instance. When
 * the database is first opened, SQLiteOpenHelper calls onCreate on a fresh file, which creates the
 * tables for those registrations, or onUpgrade when the stored version is lower, which upgrades
 * them. Registration therefore has to happen before the first getWritableDatabase call.
 */
package org.obvolix.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import org.obvolix.browser.bookmarks.LBBookmarkItemData;
import org.obvolix.browser.history.LBHistoryDBItem;
import org.obvolix.browser.saved_pages.SavedPage;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.translator.TransItemDBData;
import org.obvolix.browser.translator.core.dict.LBDictInfo;
import org.obvolix.browser.translator.core.dict.LBDictWord;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.translator.lang.LBLangs;

public class CupboardHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
	 * the database is opened.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "sys.db";

	public CupboardHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		//Be sure to include each @Entity class with a call to register
		CupboardFactory.cupboard().register(LBServer.class);
		CupboardFactory.cupboard().register(LBHistoryDBItem.class);
		CupboardFactory.cupboard().register(LBBookmarkItemData.class);
		CupboardFactory.cupboard().register(LBDictInfo.class);
		CupboardFactory.cupboard().register(LBDictWord.class);
		CupboardFactory.cupboard().register(LBLang.class);
		CupboardFactory.cupboard().register(LBLangs.LangPairData.class);
		CupboardFactory.cupboard().register(TransItemDBData.class);
		CupboardFactory.cupboard().register(SavedPage.class);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Building from the global instance starts from its registrations, and useAnnotations
		// makes table creation honour entity annotations such as @Index.
		Cupboard cb = new CupboardBuilder(CupboardFactory.cupboard())
				.useAnnotations().build();
		cb.withDatabase(db).createTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Cupboard upgrades the tables of all registered entities
		CupboardFactory.cupboard().withDatabase(db).upgradeTables();
	}
}
