/*
 * Keeps one process-wide writable database handle for the app in static fields. The first
 * getInstance call installs an annotation-aware Cupboard as the global instance and then opens the
 * database through CupboardHelper, so the helper registers its entities on that instance. Later
 * calls return the same object and ignore their argument. free closes the database and the helper
 * and clears every static, so the next getInstance opens everything again.
 */
package org.obvolix.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import org.obvolix.browser.view.MainActivity;

public class LBDBManager{

	private static LBDBManager mInstance;
	private static CupboardHelper mSQLHelper;
	private static SQLiteDatabase mDB;
	private static Cupboard mCupboard;


	private LBDBManager(){

	}

	/**
	 * The first call must receive a real activity because it opens the database with it; callers
	 * that pass null rely on the instance already existing.
	 */
	public static LBDBManager getInstance(final MainActivity mainActivity){

		if(mInstance == null){

			mCupboard = new CupboardBuilder().useAnnotations().build();
			CupboardFactory.setCupboard(mCupboard);

			mInstance = new LBDBManager();

			mSQLHelper = new CupboardHelper(mainActivity);
			mDB = mSQLHelper.getWritableDatabase();
		}
		return mInstance;
	}

	@Nullable
	public SQLiteDatabase getDB(){
		return mDB;
	}

	public CupboardHelper getSQLHelper(){
		return mSQLHelper;
	}

	public void free() {

		if(mDB != null){
			mDB.close();
			mDB = null;
		}
		if(mSQLHelper != null){
			mSQLHelper.close();
			mSQLHelper = null;
		}

		if(mCupboard != null){
			mCupboard = null;
		}

		CupboardFactory.setCupboard(null);

		if(mInstance != null){
			mInstance = null;
		}
	}

}
