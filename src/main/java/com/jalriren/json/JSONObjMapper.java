/*
 * Saves and restores Serializable objects as Java object-serialization files in one directory,
 * which is fixed when the mapper is built. buildJsonObjMapper picks the element type from a name
 * key and returns a mapper bound to that directory. writeJSONtoFileSystem writes one object per
 * file name, and getJSONFileObject reads it back. Each read records its outcome in resultCode,
 * which getResultCode reports afterwards, so callers check it when a read returns null.
 */
package com.jalriren.json;

import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.OBD.OBDSimpleData;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.intf.ResultCode;
import com.jalriren.controls.singleton.SingletonTest;
import com.jalriren.data_model.DataBaseStore;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JSONObjMapper<Obj_T extends Serializable> implements JSONArchiveIntf<Obj_T>{
	private final String TAG = JSONObjMapper.class.getName();
	/**
	 * Every file name passed to the write and read methods is resolved against this directory.
	 */
	private String fileDir;
	
	public static final String DATA_STORE = "DataStore";
	public static final String DATABASE_STORE = "DataBaseStore";
	public static final String EVENT_RECORDER = "ER";
	public static final String DRIVING_LOG = "DrivingLog";
	/**
	 * Only getJSONFileObject sets this; it stays null until the first read, and writes leave it
	 * unchanged.
	 */
	private ResultCode.RESULT_OBJ_MAPPER_CODE resultCode;
	
	/**
	 * The constructor is package-private, so code outside this package gets instances through
	 * buildJsonObjMapper.
	 */
	JSONObjMapper(String fileDir){
		this.fileDir = fileDir;
	}
		
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static JSONObjMapper buildJsonObjMapper(String fileDire, String name){
		JSONObjMapper obj_mapper = null;
		// The type argument only affects compile-time casts, since every branch builds the same
		// class with the same directory. A name that matches no case leaves obj_mapper null, and
		// DATA_STORE yields a raw mapper.
		switch(name){
		case "TEST":{
			JSONObjMapper<SingletonTest> singleton_model = new JSONObjMapper<SingletonTest>(fileDire);
			obj_mapper = singleton_model;
			break;
		}
		case DATA_STORE:{
			obj_mapper = new JSONObjMapper(fileDire);
			break;
		}
		case EVENT_RECORDER:{
			JSONObjMapper<ELDEventLog> eld_event_log = new JSONObjMapper<ELDEventLog>(fileDire);
			obj_mapper = eld_event_log;
			break;
		}
		case "OBD":{
			JSONObjMapper<OBDSimpleData> obd_simple_data = new JSONObjMapper<OBDSimpleData>(fileDire);
			obj_mapper = obd_simple_data;
			break;
		}		
		case DRIVING_LOG:{
			JSONObjMapper<DrivingLog> driving_log = new JSONObjMapper<DrivingLog>(fileDire);
			obj_mapper = driving_log;
			break;
		}
		case DATABASE_STORE:{
			JSONObjMapper<DataBaseStore> database_store = new JSONObjMapper<DataBaseStore>(fileDire);
			obj_mapper = database_store;
			
		}
		}
		return obj_mapper;
	}

	@Override
	public  int writeJSONtoFileSystem(Obj_T obj, String fileName) {
		// Returns 1 on success and 0 on any exception; FileOutputStream creates the file or
		// truncates an existing one.
		int  write_result = 0; //fail write;
		
		try {
			File file = new File(fileDir, fileName);
			FileOutputStream fileStream = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fileStream);
			os.writeObject(obj);
			os.close();
			write_result = 1; // finish write
		}
		catch (Exception ex){
			RuleUtil.exception(TAG, "writeJSONtoFileSystem", ex);
			ex.printStackTrace();
		}
		return write_result;
	}
	
	@Override
	public ResultCode.RESULT_OBJ_MAPPER_CODE getResultCode(){
		return this.resultCode;
	}
	
	/**
	 * Each call to getJSONFileObject overwrites these fields with the file and streams of that
	 * read.
	 */
	File file;
	FileInputStream fileInputStream;
	ObjectInputStream objectInputStream;
	
	@Override
	@SuppressWarnings("unchecked")
	public  Obj_T getJSONFileObject(String file_nme) {		
		Serializable obj = null;
		try{
			// Open file
			file = new File(fileDir, file_nme);
			fileInputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(fileInputStream);
			// Read from file, & close
			obj = (Serializable)objectInputStream.readObject();
			objectInputStream.close();
			// indicate no problems with file read
			this.resultCode = ResultCode.RESULT_OBJ_MAPPER_CODE.NONE;
			return (Obj_T)obj;
		}	catch (FileNotFoundException ex) {
			this.resultCode = ResultCode.RESULT_OBJ_MAPPER_CODE.NO_FILE;
		}
		catch (ClassNotFoundException ex) {
			this.resultCode = ResultCode.RESULT_OBJ_MAPPER_CODE.NO_CLASS;
		}
		catch(IOException ex){
			this.resultCode = ResultCode.RESULT_OBJ_MAPPER_CODE.IO_ERROR;
		
		}
			return null;

	}

}
