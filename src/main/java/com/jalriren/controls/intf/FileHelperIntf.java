/*
 * Declares loading bundled asset files, either as a raw stream or as JSON text.
 */
package com.jalriren.controls.intf;

import java.io.InputStream;

public interface FileHelperIntf {
    public InputStream getAssetInputStreamByName(String serviceName, String suffix, String assetDir);

    public String loadJSONFromAsset(String file_path, String filename, String category);
}
