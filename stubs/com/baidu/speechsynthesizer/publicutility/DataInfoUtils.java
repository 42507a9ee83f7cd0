// Stand-in for the com.baidu.speechsynthesizer SDK, which is not served: checks for the voice
// model files. It reads no model header, so it knows no parameters of a model file.
package com.baidu.speechsynthesizer.publicutility;

import java.io.File;

public class DataInfoUtils {
    public static boolean verifyDataFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** Always null: the stand-in reads no model header. */
    public static String getDataFileParam(String path, int index) {
        return null;
    }
}
