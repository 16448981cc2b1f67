/*
 * Mirrors the door_info table against DoorInfo and StatusInfo objects and rebuilds DoorInfo
 * objects from it. Rows are keyed by door_id, which is the device id bytes decoded with the
 * platform charset and trimmed, so NUL padding is stripped before every insert, update and lookup.
 * The sync methods reset delete_flag to 0, upsert each door (insert and update both set it to 1),
 * and then delete the rows still at 0; the three-argument form lets the reset and the delete
 * happen in separate calls. Readers pad door_id and door_valid_date back into fixed 16-byte and
 * 20-byte arrays.
 */
package com.melmenia.smartsecurity.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.bean.StatusInfo;

import java.util.ArrayList;
import java.util.List;

public class DoorsDatabaseUtil {
	/**
	 * Inserts a new door row and returns its row id, -1 if the insert fails, or -1 when db is null
	 * or closed; delete_flag 1 keeps the row through the next sweep.
	 */
	public static long insertDoorIntoDB(SQLiteDatabase db, DoorInfo door)
	{	
		long result = -1;
		if(db != null && db.isOpen())
		{
	        ContentValues values = new ContentValues();   
	        values.put("door_id", new String(door.getAucDeviceID()).trim());  
	      
	        values.put("cell_id", door.getCellID()); 
	        values.put("door_name", door.getAucDoorName()); 
	        values.put("door_type", door.getDoorImageType());
	        byte[] data = door.getDoorvalidTime();
	        // An empty decoded date (NUL padding trimmed) leaves door_valid_date unset, so it takes
	        // the column default.
	        if(data!= null && !TextUtils.isEmpty(new String(data).trim()))
	        {
	        	values.put("door_valid_date", new String(data).trim()); 
	        }
	        values.put("door_status", door.getStatus());
	        values.put("delete_flag", 1);
	        result = db.insert("door_info", null, values);
		}
		return result;
	}
	
	/**
	 * Updates the row whose door_id matches the trimmed device id and returns the changed row
	 * count: 0 when none matches, or -1 for a null or closed db. An empty valid date leaves the
	 * stored door_valid_date as it was.
	 */
	public static int updateDoorFromDB(SQLiteDatabase db,DoorInfo door)
	{	
		int ret=-1;
		if(db != null && db.isOpen())
		{
	        ContentValues cv = new ContentValues();   
	        cv.put("cell_id", door.getCellID()); 
	        cv.put("door_name", door.getAucDoorName()); 
	        cv.put("door_type", door.getDoorImageType());
	        byte[] data = door.getDoorvalidTime();
	        if(data != null && !TextUtils.isEmpty(new String(data).trim()))
	        {
	        	cv.put("door_valid_date", new String(data).trim()); 
	        }
	        cv.put("door_status", door.getStatus());
	        cv.put("delete_flag", 1);
	        ret=db.update("door_info", cv, "door_id = ? ", new String[] {new String(door.getAucDeviceID()).trim()});
		}
		return ret;
	}
	/**
	 * @param db
	 * @param doors
	 * @param flag
	 * 0, 同步前将所有门锁的删除标志清零
	 * 1, 同步后删除删除标志为0的门锁
	 */
	public static void updateDoorsData(SQLiteDatabase db, List<DoorInfo> doors, int flag)
	{
		if(db != null && db.isOpen())
		{
			if(flag == 0)
			{
				ContentValues value = new ContentValues();
				value.put("delete_flag", 0);
				db.update("door_info", value, null, null);
			}
			if(doors != null)
			{
			    for(DoorInfo door : doors)
			    {
			    	Cursor c=db.query("door_info",new String[]{"door_id"},"door_id = ?",
			    			new String[]{new String(door.getAucDeviceID()).trim()}, null, null, null);   
				    // A null cursor skips the door here, whereas the two-argument overload inserts
				    // it.
				    if(c!=null)   
				    {   
				        if(c.moveToNext())
				        {   
				        	 updateDoorFromDB(db,door);
				        } 
				        else
				        {   
				        	insertDoorIntoDB(db,door);
				        }
				        c.close();   
				    }
	            }   
			}
			if(flag == 1)
			{
				db.delete("door_info", "delete_flag = ?", new String[]{"0"});
			}
		}
	}
	
	/**
	 * Syncs in a single call: every door in the list is updated or inserted, and any row whose
	 * door_id is not in the list is deleted, so a null list empties the table.
	 */
	public static void updateDoorsData(SQLiteDatabase db, List<DoorInfo> doors)
	{
		if(db != null && db.isOpen())
		{
			ContentValues value = new ContentValues();
			value.put("delete_flag", 0);
			db.update("door_info", value, null, null);
			if(doors != null)
			{
			    for(DoorInfo door : doors)
			    {
			    	Cursor c=db.query("door_info",new String[]{"door_id"},"door_id = ?",
			    			new String[]{new String(door.getAucDeviceID()).trim()}, null, null, null);   
				    if(c!=null)   
				    {   
				        if(c.moveToNext())
				        {   
				        	 updateDoorFromDB(db,door);
				        } 
				        else
				        {   
				        	insertDoorIntoDB(db,door);
				        }
				        c.close();   
				    }
				    else
				    {
				    	insertDoorIntoDB(db,door);
				    }
	            }   
			}
			db.delete("door_info", "delete_flag = ?", new String[]{"0"});
		}
	}
	
	/**
	 * Upserts one door without touching the delete_flag of other rows, so it adds or refreshes a
	 * door outside any sync.
	 */
	public static void checkAndUpdateDoorInDB(SQLiteDatabase db, DoorInfo door)
	{
		if(db != null && db.isOpen())
		{
			//检查该设备是否存在
			Cursor cursor =  db.query("door_info", new String[]{"door_name"}, "door_id=?",new String[]{new String(door.getAucDeviceID()).trim()}, null, null, null); 
			// Only the existence of a row matters; the projected door_name is never read.
			if(cursor != null && cursor.moveToNext())
			{
				//更新设备信息
				updateDoorFromDB(db, door);
			}
			else
			{
				//插入设备信息
				insertDoorIntoDB(db,door);
			}
			if(cursor != null)
			{
				cursor.close(); 
			}
		}
	}
	
	/**
	 * Sets door_status for each listed device and returns the total number of rows changed: 0 for
	 * an empty list or unknown ids, and -1 only when db is null or closed.
	 */
	public static int updateDoorsStatus(SQLiteDatabase db, List<StatusInfo> statusList)
	{
		int updaterows = -1;
		if(db != null && db.isOpen())
		{
			updaterows = 0;
			for(StatusInfo si : statusList)
			{
				ContentValues cv = new ContentValues();
	            cv.put("door_status", si.getStatus());
	            updaterows+=db.update("door_info", cv, "door_id = ? ", new String[]{new String(si.getDeviceId()).trim()});
			}
		}
		return updaterows;
	}
	
	public static ArrayList<DoorInfo> queryCellDoors(SQLiteDatabase db, int cellId)
	{
		ArrayList<DoorInfo> data = null;
		if(db != null && db.isOpen())
		{
			// Orders by status, then door type, then most recent click first, then name;
			// datetime() yields NULL for a missing or unparsable click time, and SQLite sorts NULL
			// last in descending order.
			Cursor c = db.query("door_info", new String[]{"door_id", "cell_id","door_name","door_type","door_valid_date", "door_status"},
					"cell_id=?", new String[]{cellId + ""}, null, null, "door_status ASC,door_type ASC,datetime(door_click_time) desc,door_name ASC");
			if(c != null)
			{
				DoorInfo inf = null;
				data = new ArrayList<DoorInfo>();
				while(c.moveToNext())
				{
					inf = new DoorInfo();
	    			// Copies up to 16 bytes of the id in the platform charset and leaves the rest
	    			// 0: ab12 becomes 4 bytes followed by 12 zeros, a longer id is cut at 16
	    			// bytes, and a NULL id stays all zeros.
	    			byte[] deviceIdBytes = new byte[16];
	    			String tempDoorId = c.getString(0);
	    			if(tempDoorId != null)
			        {
	    				byte[] temp = tempDoorId.getBytes();
	    				int loop = temp.length;
	    				for(int i = 0; i < 16; i++)
	    				{
	    					if(i < loop){
	    						deviceIdBytes[i] = temp[i];
	    					}else{
	    						deviceIdBytes[i] = 0;
	    					}
	    				}
			        }
	    			inf.setAucDeviceID(deviceIdBytes);
	    			inf.setCellID(c.getInt(1));
	    			inf.setAucDoorName(c.getString(2));
	    			inf.setDoorImageType(c.getInt(3));
	    			
	    			// The valid date gets the same copy-and-zero-fill treatment in a 20-byte
	    			// array.
	    			byte[] validDateBytes = new byte[20];
	    			String tempValidDate = c.getString(4);
	    			if(tempValidDate != null)
			        {
	    				byte[] temp = tempValidDate.getBytes();
	    				int loop = temp.length;
	    				for(int i = 0; i < 20; i++)
	    				{
	    					if(i < loop)
	    					{
	    						validDateBytes[i] = temp[i];
	    					}
	    					else
	    					{
	    						validDateBytes[i] = 0;
	    					}
	    				}
			        }
	    			inf.setDoorvalidTime(validDateBytes);
	    			inf.setStatus(c.getInt(5));
	    			data.add(inf);
				}
				c.close();
			}
		}
		return data;
	}
	
	public static ArrayList<DoorInfo> queryCellOnlineDoors(SQLiteDatabase db, int cellId)
	{
		ArrayList<DoorInfo> data = null;
		if(db != null && db.isOpen())
		{
			// Uses the same mapping as queryCellDoors, limited to rows with door_status 0, so the
			// door_status sort key has no effect here.
			Cursor c = db.query("door_info", new String[]{"door_id", "cell_id","door_name","door_type","door_valid_date", "door_status"},
					"cell_id=? AND door_status = ?", new String[]{cellId + "","0"}, null, null, "door_status ASC,door_type ASC,datetime(door_click_time) desc,door_name ASC");
			if(c != null)
			{
				DoorInfo inf = null;
				data = new ArrayList<DoorInfo>();
				while(c.moveToNext())
				{
					inf = new DoorInfo();
	    			byte[] deviceIdBytes = new byte[16];
	    			String tempDoorId = c.getString(0);
	    			if(tempDoorId != null)
			        {
	    				byte[] temp = tempDoorId.getBytes();
	    				int loop = temp.length;
	    				for(int i = 0; i < 16; i++)
	    				{
	    					if(i < loop){
	    						deviceIdBytes[i] = temp[i];
	    					}else{
	    						deviceIdBytes[i] = 0;
	    					}
	    				}
			        }
	    			inf.setAucDeviceID(deviceIdBytes);
	    			inf.setCellID(c.getInt(1));
	    			inf.setAucDoorName(c.getString(2));
	    			inf.setDoorImageType(c.getInt(3));
	    			
	    			byte[] validDateBytes = new byte[20];
	    			String tempValidDate = c.getString(4);
	    			if(tempValidDate != null)
			        {
	    				byte[] temp = tempValidDate.getBytes();
	    				int loop = temp.length;
	    				for(int i = 0; i < 20; i++)
	    				{
	    					if(i < loop)
	    					{
	    						validDateBytes[i] = temp[i];
	    					}
	    					else
	    					{
	    						validDateBytes[i] = 0;
	    					}
	    				}
			        }
	    			inf.setDoorvalidTime(validDateBytes);
	    			inf.setStatus(c.getInt(5));
	    			data.add(inf);
				}
				c.close();
			}
		}
		return data;
	}
	
	public static List<DoorInfo> queryAllDoors(SQLiteDatabase db)
	{
		List<DoorInfo> doorsData = null;
		if(db != null && db.isOpen())
		{
			// Returns every door ordered by cell_id only, so the order within a cell is undefined;
			// the byte arrays are built as in queryCellDoors.
			Cursor c = db.query("door_info", new String[]{"door_id", "cell_id","door_name","door_type","door_valid_date", "door_status"}
				,null, null, null, null, "cell_id");
			if(c != null)
			{
				DoorInfo device = null;
				doorsData = new ArrayList<DoorInfo>();
				while(c.moveToNext())
				{
					device = new DoorInfo();
	    			byte[] deviceIdBytes = new byte[16];
	    			String tempDoorId = c.getString(0);
	    			if(tempDoorId != null)
			        {
	    				byte[] temp = tempDoorId.getBytes();
	    				int loop = temp.length;
	    				for(int i = 0; i < 16; i++)
	    				{
	    					if(i < loop){
	    						deviceIdBytes[i] = temp[i];
	    					}else{
	    						deviceIdBytes[i] = 0;
	    					}
	    				}
			        }
	    			device.setAucDeviceID(deviceIdBytes);
	    			device.setCellID(c.getInt(1));
	    			device.setAucDoorName(c.getString(2));
	    			device.setDoorImageType(c.getInt(3));
	    			
	    			byte[] validDateBytes = new byte[20];
	    			String tempValidDate = c.getString(4);
	    			if(tempValidDate != null)
			        {
	    				byte[] temp = tempValidDate.getBytes();
	    				int loop = temp.length;
	    				for(int i = 0; i < 20; i++)
	    				{
	    					if(i < loop)
	    					{
	    						validDateBytes[i] = temp[i];
	    					}
	    					else
	    					{
	    						validDateBytes[i] = 0;
	    					}
	    				}
			        }
	    			device.setDoorvalidTime(validDateBytes);
	    			device.setStatus(c.getInt(5));
	    			doorsData.add(device);
				}
				c.close();
			}
		}
		return doorsData;
	}
	
	/**
	 * True when door_info holds at least one row; false for an empty table or a null or closed db.
	 */
	public static boolean queryDoorExists(SQLiteDatabase db)
	{
		boolean result = false;
		if(db != null && db.isOpen())
		{
			Cursor c = db.query("door_info", new String[]{"door_id"}
				,null, null, null, null, null);
			if(c != null)
			{
				result = c.moveToNext();
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Only updates door_click_time on an existing row, so nothing is written when no door_id
	 * matches. queryCellDoors sorts by datetime(door_click_time), so time must be in a form
	 * SQLite's datetime() can parse to take part in that order.
	 */
	public static void insertDoorClickTimeIntoDB(SQLiteDatabase db, String time, byte[] deviceId)
	{
		if(db != null && db.isOpen())
		{
			// Decoded and trimmed the same way as door_id on insert, so the match uses the same
			// key.
			String deviceIdStr = new String(deviceId).trim();
	        ContentValues cv = new ContentValues();   
	        cv.put("door_click_time", time);
	        db.update("door_info", cv, "door_id=?", new String[] { deviceIdStr });
		}
	}
}
