/*
 * Keeps the local cell_info table in step with lists of CellInfo objects and reads it back in
 * several filtered forms. Writes go through insertCellIntoDB and updateCellFromDB, which both set
 * update_flag to 1. updateCellsData uses that flag for a full sync: it clears the flag on every
 * row, upserts each given cell by cell_id, then deletes the rows still at 0. Readers fill fresh
 * CellInfo objects by column position, so each projection's column order must match the cursor
 * indexes read after it. Most methods skip all work when the database is null or closed, returning
 * -1 or null where they return a value; afterHowManyMonths turns a month count into days for the
 * valid-days column.
 */
package com.melmenia.smartsecurity.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmenia.smartsecurity.bean.CellInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CellsDatabaseUtil {
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails, or the
	 * initial -1 when db is null or closed.
	 */
	public static long insertCellIntoDB(SQLiteDatabase db, CellInfo cell)
	{
		long result = -1;
		if(db != null && db.isOpen())
		{
	        ContentValues values = new ContentValues();   
	        values.put("cell_id", cell.getCellId());
	        values.put("cell_name", cell.getCellName());
	        values.put("owner_type", cell.getOwnertype());  
	        values.put("cell_valid_days", cell.getCellValidDays());  
	        values.put("cell_month_fee", cell.getBusinessMonthFee());  
	        values.put("cell_family_num_enable", cell.getFamilyPhoneConfiger());  
	        values.put("cell_owner_valid_date", cell.getOwnerValidDate());  
	        // Marks the row as present in the current sync, so the sweep at the end of
	        // updateCellsData keeps it.
	        values.put("update_flag", 1);
	        result = db.insert("cell_info", null, values);
		}
		return result;
	}
	
	/**
	 * Rewrites every column except cell_id on the row whose cell_id matches, returning the
	 * affected row count (0 if no such row) or -1 when db is null or closed.
	 */
	public static int updateCellFromDB(SQLiteDatabase db, CellInfo cell)
	{	
		int result = -1;
		if(db != null && db.isOpen())
		{
	        ContentValues cv = new ContentValues();   
	        cv.put("cell_name", cell.getCellName());
	        cv.put("owner_type", cell.getOwnertype());  
	        cv.put("cell_valid_days", cell.getCellValidDays());  
	        cv.put("cell_month_fee", cell.getBusinessMonthFee());  
	        cv.put("cell_family_num_enable", cell.getFamilyPhoneConfiger());  
	        cv.put("cell_owner_valid_date", cell.getOwnerValidDate());  
	        cv.put("update_flag", 1);
	        result = db.update("cell_info", cv, "cell_id = ? ", new String[] {cell.getCellId()+""});
		}
		return result;  
	}
	
	/**
	 * Makes cell_info mirror cells: rows whose cell_id is in the list are updated or inserted, and
	 * every other row is deleted, so a null list deletes all rows. A cell listed twice is inserted
	 * by its first copy and then updated by the second.
	 */
	public static void updateCellsData(SQLiteDatabase db, List<CellInfo> cells)
	{
		if(db != null && db.isOpen())
		{
			ContentValues value = new ContentValues();
			value.put("update_flag", 0);
			// Clears the flag on every row first; only rows rewritten by the loop below get it set
			// back to 1.
			db.update("cell_info", value, null, null);
			if(cells != null)
			{
				for(CellInfo cell : cells)
			    {
			    	Cursor c=db.query("cell_info",new String[]{"cell_id"},"cell_id = ?",
		    			new String[]{cell.getCellId()+""}, null, null, null);   
				    if(c!=null)   
				    {   
				        // A matching row means the cell already exists, so it is updated in place
				        // rather than inserted a second time.
				        if(c.moveToNext()){   
				        	 updateCellFromDB(db,cell);
				        }else{   
				        	insertCellIntoDB(db,cell);
				        }  
				        c.close();
				    }
				    else
				    {
				    	insertCellIntoDB(db,cell);
				    }
	            }   
			}
			// Sweeps the rows whose flag the loop did not reset, that is, cells absent from the
			// list.
			db.delete("cell_info", "update_flag = ?", new String[]{"0"});
		}
	}
	
	/**
	 * Returns every cell with all stored fields: null when db is null or closed, or an empty list
	 * when the table has no rows. The leading true makes the query DISTINCT.
	 */
	public static ArrayList<CellInfo> queryCells(SQLiteDatabase db)
	{
		ArrayList<CellInfo> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_id","cell_name","owner_type","cell_valid_days","cell_month_fee","cell_family_num_enable","cell_owner_valid_date"},
						null, null, null, null, null, null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<CellInfo>();
	            while(c.moveToNext())   
	            {     
	            	CellInfo tempCellInfo = new CellInfo();
	            	tempCellInfo.setCellId(c.getInt(0));
	            	tempCellInfo.setCellName(c.getString(1));
	            	tempCellInfo.setOwnertype((short)c.getInt(2));   
	            	tempCellInfo.setCellValidDays(c.getInt(3));   
	            	tempCellInfo.setBusinessMonthFee(c.getInt(4));
	            	tempCellInfo.setFamilyPhoneConfiger(c.getInt(5));
	            	tempCellInfo.setOwnerValidDate(c.getString(6));
	            	data.add(tempCellInfo);
	            }  
	            c.close();   
	        }   
		}
		return data;
	}
	
	/**
	 * Returns all cell_id values in whatever order SQLite yields them, with the same null and
	 * empty-list rules as queryCells.
	 */
	public static List<Integer> queryCellsId(SQLiteDatabase db)
	{
		List<Integer> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query("cell_info",new String[]{"cell_id"},
					null, null, null, null, null, null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<Integer>();
	            while(c.moveToNext())   
	            {     
	            	data.add(c.getInt(0));
	            }  
	            c.close();   
	        }   
		}
		return data;
	}
	
	/**
	 * 按小区ID更新各小区的家庭号码配置标志
	 */
	public static void updateCellFamilyConfig(SQLiteDatabase db, CellInfo[] cells)
	{
		if(db != null && db.isOpen())
		{
			// Only cell_family_num_enable changes; a cell whose id has no row matches nothing and
			// is passed over without error.
			for(CellInfo c : cells)
		    {
		    	ContentValues cv = new ContentValues();
		    	cv.put("cell_family_num_enable", c.getFamilyPhoneConfiger());
		    	db.update("cell_info", cv, "cell_id = ?", new String[] { c.getCellId() + "" });
	        }
		}
	}
	
	public static void updateCellsMonthFee(SQLiteDatabase db, List<CellInfo> cells)
	{
		if(db != null && db.isOpen())
		{
			// Changes only cell_month_fee, with one update per cell; an id that has no row updates
			// zero rows.
			for(CellInfo c : cells)
		    {
		    	ContentValues cv = new ContentValues();
		    	cv.put("cell_month_fee", c.getBusinessMonthFee());
		    	db.update("cell_info", cv, "cell_id = ?", new String[] { c.getCellId() + "" });
	        }
		}
	} 
	
	/**
	 * Returns the id, name and monthly fee of every cell ordered by cell_id, with the first
	 * entry's select flag set to true; an empty result leaves nothing selected.
	 */
	public static ArrayList<CellInfo> queryBusinessCells(SQLiteDatabase db)
	{
		ArrayList<CellInfo> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_id","cell_name","cell_month_fee"},
						null, null, null, null, "cell_id", null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<CellInfo>();
	            while(c.moveToNext())   
	            {     
	            	CellInfo tempCellInfo = new CellInfo();
	            	tempCellInfo.setCellId(c.getInt(0));
	            	tempCellInfo.setCellName(c.getString(1));
	            	tempCellInfo.setBusinessMonthFee(c.getInt(2));
	            	data.add(tempCellInfo);
	            }  
	            c.close();
	            if(!data.isEmpty())
	            {
	            	data.get(0).setSelect(true);
	            }
	        }   
		}
		return data;
	}
	
	public static ArrayList<CellInfo> queryFamilyCells(SQLiteDatabase db)
	{
		ArrayList<CellInfo> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_id","cell_name"},
					"owner_type = ? AND cell_family_num_enable = ?", new String[]{"0","0"}, null, null, null, null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<CellInfo>();
	            while(c.moveToNext())   
	            {     
	            	CellInfo tempCellInfo = new CellInfo();
	            	tempCellInfo.setCellId(c.getInt(0));
	            	tempCellInfo.setCellName(c.getString(1));
	            	data.add(tempCellInfo);
	            }  
	            c.close();   
	        }   
		}
		return data;
	}
	
	public static ArrayList<CellInfo> queryOwnerCells(SQLiteDatabase db)
	{
		ArrayList<CellInfo> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_id","cell_name","owner_type","cell_valid_days","cell_month_fee","cell_family_num_enable","cell_owner_valid_date"},
					"owner_type = ?  ", new String[]{"0"}, null, null, null, null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<CellInfo>();
	            while(c.moveToNext())   
	            {     
	            	CellInfo tempCellInfo = new CellInfo();
	            	tempCellInfo.setCellId(c.getInt(0));
	            	tempCellInfo.setCellName(c.getString(1));
	            	tempCellInfo.setOwnertype((short)c.getInt(2));   
	            	tempCellInfo.setCellValidDays(c.getInt(3));   
	            	tempCellInfo.setBusinessMonthFee(c.getInt(4));
	            	tempCellInfo.setFamilyPhoneConfiger(c.getInt(5));
	            	tempCellInfo.setOwnerValidDate(c.getString(6));
	            	data.add(tempCellInfo);
	            }  
	            c.close();   
	        }   
		}
		return data;
	}
	
	public static ArrayList<CellInfo> queryShareCells(SQLiteDatabase db)
	{
		ArrayList<CellInfo> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_id","cell_name","owner_type","cell_valid_days","cell_month_fee","cell_family_num_enable","cell_owner_valid_date"},
					"owner_type <> ?  ", new String[]{"1"}, null, null, null, null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<CellInfo>();
	            while(c.moveToNext())   
	            {     
	            	CellInfo tempCellInfo = new CellInfo();
	            	tempCellInfo.setCellId(c.getInt(0));
	            	tempCellInfo.setCellName(c.getString(1));
	            	tempCellInfo.setOwnertype((short)c.getInt(2));   
	            	tempCellInfo.setCellValidDays(c.getInt(3));   
	            	tempCellInfo.setBusinessMonthFee(c.getInt(4));
	            	tempCellInfo.setFamilyPhoneConfiger(c.getInt(5));
	            	tempCellInfo.setOwnerValidDate(c.getString(6));
	            	data.add(tempCellInfo);
	            }  
	            c.close();   
	        }   
		}
		return data;
	}
	
	/**
	 * Extends cell_valid_days for the cell with this id by the number of days that the given
	 * number of calendar months spans, counted from today plus the current valid days.
	 */
	public static void updateBusinessVisitorValidDaysInDB(SQLiteDatabase db, int cellId, int month)
	{
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_valid_days"},
					"owner_type = ? AND cell_id = ?", new String[]{"1", cellId + ""}, null, null, null, null);
			// If no owner_type 1 row is found, daysValue stays 0, and the update below still
			// writes 0 to the cell with this id.
			int daysValue = 0;
			if(c != null && c.moveToNext())
			{
				daysValue = c.getInt(0);
				daysValue += afterHowManyMonths(c.getInt(0),month);
			}
			if(c != null)
			{
				c.close();
			}
			ContentValues cv=new ContentValues();
			cv.put("cell_valid_days", daysValue);
			db.update("cell_info", cv, "cell_id=?", new String[]{cellId+""});
		}
	}
	
	/**
	 * Returns how many days lie between the day oldValidDays after today and the same day month
	 * months later, so month lengths and leap years are counted.
	 */
	public static int afterHowManyMonths(int oldValidDays,int month)
	{
		GregorianCalendar c = new GregorianCalendar(Locale.CHINA);
		// Rebuilds today's year, month and day at midnight, so the time of day drops out of the
		// day count.
		GregorianCalendar oldValidCal = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		oldValidCal.add(Calendar.DATE, oldValidDays);
		
		GregorianCalendar gc = new GregorianCalendar(oldValidCal.get(Calendar.YEAR), oldValidCal.get(Calendar.MONTH), oldValidCal.get(Calendar.DATE));
		// Adding months clamps the day to the target month's length: starting from day 30 of a
		// 31-day month followed by a 28-day month, one month lands on day 28 and the method
		// returns 29.
		gc.add(Calendar.MONTH, month);
		
		long end = gc.getTime().getTime();
		long start = oldValidCal.getTime().getTime();
		// Divides the gap in milliseconds by the length of one day; integer division drops any
		// remainder.
		return (int)((end - start) / (24 * 60 * 60 * 1000));
	}
	
	/**
	 * Returns the cell with this id, or null when no row matches; unlike the other readers, it
	 * calls db.query without first checking that db is non-null and open.
	 */
	public static CellInfo queryCellInfoById(SQLiteDatabase db, int cellId)
	{
		CellInfo info = null;
		Cursor c = db.query("cell_info", new String[]{"cell_id","cell_name","owner_type","cell_valid_days","cell_month_fee","cell_family_num_enable","cell_owner_valid_date"}, 
					"cell_id=?", new String[]{cellId + ""}, null, null, null, null);
		 if(c!=null )
		 {   
		    if(c.moveToNext())   
		    { 
        		info = new CellInfo();
        		info.setCellId(c.getInt(0));
        		info.setCellName(c.getString(1));
        		info.setOwnertype((short)c.getInt(2));   
        		info.setCellValidDays(c.getInt(3));   
        		info.setBusinessMonthFee(c.getInt(4));
        		info.setFamilyPhoneConfiger(c.getInt(5));
        		info.setOwnerValidDate(c.getString(6));
		    }  
		     c.close();   
		 }   
		 return info;
	}
	
	/**
	 * Returns cell ids sorted by owner_type ascending; ids that share an owner_type come in no
	 * defined order.
	 */
	public static List<Integer> queryCellIdOrderByOwnType(SQLiteDatabase db)
	{
		List<Integer> data = null;
		if(db != null && db.isOpen())
		{
			Cursor c=db.query(true,"cell_info",new String[]{"cell_id"},
					null, null, null, null, "owner_type", null);   
	        if(c!=null)   
	        {   
	        	data = new ArrayList<Integer>();
	            while(c.moveToNext())   
	            {     
	            	data.add(c.getInt(0));
	            }  
	            c.close();   
	        }   
		}
		return data;
	}
}
