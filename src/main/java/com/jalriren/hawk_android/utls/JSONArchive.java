/*
 * Saves one Serializable object type as JSON in the app's private internal storage and reads it
 * back with Jackson. The constructor fills a static Context that all instances share, so the first
 * instance created fixes the context used by every later read and write. writeJSONtoFileSystem and
 * getJSONFileObject synchronize on a lock held by each instance, so the lock orders only calls
 * made through the same archive. Reads map the JSON into the Class given to the constructor, not
 * into the generic type.
 */
package com.jalriren.hawk_android.utls;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.intf.ResultCode;
import com.jalriren.hawk_android.MyApplication;
import com.jalriren.rules.RuleUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class JSONArchive<Obj_T extends Serializable> implements JSONArchiveIntf<Obj_T> {

    /**
     * Raw Class used as the Jackson target; the unchecked cast in getJSONFileObject holds only
     * when the caller passes the class that matches Obj_T.
     */
    private Class classT;

    public JSONArchive(Context context_in, Class classT) {

        // Only the first construction sets the shared static context, and later context_in values
        // are ignored; a null context_in falls back to the application's own context.
        if (context == null) {
            if (context_in == null)
                context_in = MyApplication.get().getApplicationContext();
            context = context_in.getApplicationContext();
        }
        this.classT = classT;
    }

    private final String TAG = JSONArchive.class.getName();
    private final Object fileLock = new Object();

    static void copyFile(String file_name_src, String file_name_dest) {


    }

    private static Context context;

    /**
     * Returns 1 once the bytes are written and the stream closed, and 0 if serializing or writing
     * throws. MODE_PRIVATE replaces any existing file with that name.
     */
    public int writeJSONtoFileSystem(Obj_T obj, String filename) {

        int ret = 0;
        ObjectMapper mapper = new ObjectMapper();
        String jsonOutput;

        try {

            // Serializing before taking the lock keeps the locked section down to the file write
            // itself.
            jsonOutput = mapper.writeValueAsString(obj);
            synchronized (fileLock) {
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                // getBytes uses the platform default charset, which is UTF-8 on Android, so it
                // matches the UTF-8 reader in getJSONFileObject.
                fos.write(jsonOutput.getBytes());
                fos.close();
                ret = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public ResultCode.RESULT_OBJ_MAPPER_CODE getResultCode() {
        RuleUtil.now("WWWWWWWWWWW it should never be here....");
        return ResultCode.RESULT_OBJ_MAPPER_CODE.NONE;
    }

    /**
     * Returns null when the file is missing or when reading or parsing fails. Jackson parse errors
     * are IOExceptions, so both catch blocks pass every such failure to RuleUtil.exception.
     */
    public Obj_T getJSONFileObject(final String filename) {

        String saved_file_name = filename;

        Obj_T ret = null;


        try {


            synchronized (fileLock) {

                FileInputStream inputStream = context.openFileInput(saved_file_name);

                if (inputStream != null) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder total = new StringBuilder();
                    String line;
                    try {
                        // readLine drops line endings, so the lines are joined without newlines;
                        // valid JSON has no raw newlines inside strings, so the joined text parses
                        // the same way.
                        while ((line = r.readLine()) != null) {
                            total.append(line);
                        }
                    } finally {
                        r.close();
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown properties are skipped, so a file with fields that classT lacks
                    // still loads.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    ret = (Obj_T) mapper.readValue(total.toString(), classT);


                }
            }
        } catch (FileNotFoundException e) {
            RuleUtil.exception(TAG, "getJSONFileObject", e);
        } catch (IOException e) {
            RuleUtil.exception(TAG, "getJSONFileObject", e);
        }
        return ret;
    }
}
