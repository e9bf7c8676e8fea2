/*
 * File helpers for external storage, a USB mass-storage path, free-space checks and bundled
 * assets. getExtFile resolves a name against the external storage root or
 * Storage.getExtUsbMassStoragePath(), optionally deleting an existing file first. The save methods
 * call it with recreate set, so each save replaces the file, and getExtFileContent loads a whole
 * file into a byte array. Asset reads use a static AssetManager that setFileContext must fill
 * before any asset method runs. Most I/O failures come back as a null return.
 */
package com.jalriren.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jalriren.controls.intf.FileHelperIntf;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class FileHelper implements FileHelperIntf {

    /**
     * With recreate set, an existing file is deleted and a fresh File object is returned; nothing
     * exists on disk again until a stream opens that path.
     */
    public static File getExtFile(String file_name, boolean is_transient_usb, boolean recreate) {

        String ext = Environment.getExternalStorageDirectory().toString();
        if (is_transient_usb) {
            ext = Storage.getExtUsbMassStoragePath();
        }
        RuleUtil.now("IIIIIIIIIIIIII ext storeage:" + ext);
        File file = new File(ext, file_name);

        if (file != null)
            if (file.exists() && recreate) {
                file.delete();
                //It is deleted, create a new one!
                file = new File(ext, file_name);
            }
        return file;
    }


    /**
     * Uses primary external storage and keeps any existing file.
     */
    public static File getExtFile(String file_name) {
        return getExtFile(file_name, false, false);
    }

    public static byte[] getExtFileContent(String file_name, boolean is_transient_usb) {

        byte[] data = null;
        try {
            File file = getExtFile(file_name, is_transient_usb, false);
            FileInputStream fIn = new FileInputStream(file);
            try {
                // The buffer is sized from available() and filled by one read call.
                int f_size = fIn.available();
                data = new byte[f_size];
                fIn.read(data, 0, f_size);
            } finally {
                fIn.close();
            }
        } catch (IOException ioe) {
            data = null;
        }

        return data;
    }

    public static byte[] getExtUSBFileContent(String file_name) {


        return getExtFileContent(file_name, true);
    }

    public static File saveExtUSBFile(String fileName, String msg) {
        File file = null;

        try {
            file = getExtFile(fileName, true, true);
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(msg);

            // Closing the writer flushes its buffered characters into fOut; without that step the
            // text could stay unwritten.
            myOutWriter.close();

            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }


        return file;
    }

    public static File saveExtUSBFile(String fileName, byte[] msg) {
        // Unlike the String overload, getExtFile runs outside the try here, so only the write
        // itself is caught.
        File file = getExtFile(fileName, true, true);

        if (file != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                fOut.write(msg);
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
        }

        return file;
    }


    public static File saveFile(String fileName, String msg) {
        File file = null;

        try {
            file = getExtFile(fileName, false, true);
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(msg);
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    public static File saveFile(String fileName, byte[] msg) {
        File file = getExtFile(fileName, false, true);

        try {

            FileOutputStream fOut = new FileOutputStream(file);
            fOut.write(msg);

            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }


    /**
     * Example: block size 4096 with 262144 free blocks gives 1073741824 bytes, and dividing by
     * 1048576 gives 1024.0 MB. The older branch casts both ints to long before multiplying, so a
     * product such as 4096 × 1000000 does not overflow int.
     */
    public static float megabytesAvailable(File f) {
        File f2 = f;
        StatFs stat = new StatFs(f2.getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        return bytesAvailable / (1024.f * 1024.f);
    }


    public static float getDataAvailable() {
        // Measures the internal data partition rather than external storage.
        return megabytesAvailable(Environment.getDataDirectory());
    }









    static Activity fileActivity;

    static AssetManager assetManager;

    static Context fileContext;

    public static void setFileActivity(Activity fileActivity) {
        FileHelper.fileActivity = fileActivity;
    }

    /**
     * Must run before getAssetInputStream or readBytesFromAssetFile, because they use the static
     * assetManager set here.
     */
    public static void setFileContext(final Context context) {
        FileHelper.fileContext = context;
        assetManager = fileContext.getAssets();
    }

    public static InputStream getAssetInputStream(String file_name) {
        InputStream is = null;
        try {
            is = assetManager.open(file_name);

        } catch (IOException e) {

        }

        return is;
    }

    public static byte[] readBytesFromAssetFile(String filePath) {
        byte[] buffer = null;
        try {
            InputStream is = assetManager.open(filePath);

            // As with external files, the size comes from available() and the data from a single
            // read.
            int size = is.available();

            buffer = new byte[size];

            is.read(buffer);

            is.close();

        } catch (IOException ex) {
            buffer = null;
        }
        return buffer;
    }


    @Override
    public InputStream getAssetInputStreamByName(String json_file_in, String json_type, String json_file_extension) {
        // The asset path is type/name.extension; for example, json_type "data", json_file_in "cfg"
        // and json_file_extension "json" give "data/cfg.json".
        String file_name = json_type + "/" + json_file_in + "." + json_file_extension;
        return getAssetInputStream(file_name);
    }

    @Override
    public String loadJSONFromAsset(final String json_file_in, final String json_type, final String json_file_extension) {
        String json = null;
        try {

            String file_name = json_type + "/" + json_file_in + "." + json_file_extension;

            byte[] buffer = readBytesFromAssetFile(file_name);
            if (buffer != null)
                json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            json = null;
        }
        return json;
    }


}
