/*
 * Reads and writes text files on external storage. Reads are resolved inside a hidden ".smokeout"
 * folder at the storage root, which the constructor creates if it is missing. Every read returns
 * null when storage isn't mounted, the file is absent or reading fails. writeTextFile takes a full
 * path instead of a folder-relative suffix.
 */
package com.melroto.smokeout.data.filemanager;

import android.os.Environment;

import com.melroto.smokeout.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class SDFileManager extends FileManager {

    /**
     * Always ends with the separator, so a suffix is appended directly; for example, a root of
     * "/storage/emulated/0" and the suffix "a.txt" give "/storage/emulated/0/.smokeout/a.txt".
     */
    private final String mSDDataFolderPath;
    private static final String MAIN_SD_SUBFOLDER = ".smokeout";

    public SDFileManager() {
        super();
        mSDDataFolderPath = getSmokeoutExternalDirectory(mSeparator, true);
    }

    private static boolean canReadFromExternal() {
        String state = Environment.getExternalStorageState();
        // Read-only media still count as readable; canWriteToExternal accepts only fully mounted
        // media.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean canWriteToExternal() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static String getExternalRoot(String fileSeparator) {
        File externalRoot = Environment.getExternalStorageDirectory();
        String rootName = externalRoot.getAbsolutePath();
        // This avoids doubling the separator when the root path already ends with one.
        if (rootName.endsWith(fileSeparator)) {
            return rootName;
        }
        return rootName + fileSeparator;
    }

    private static String getSmokeoutExternalDirectory(String fileSeparator, boolean createFolders) {
        String externalRoot = getExternalRoot(fileSeparator);

        if (createFolders) {
            File mainSDDir = new File(externalRoot, MAIN_SD_SUBFOLDER + fileSeparator);
            if (!mainSDDir.isDirectory()) {
                // The mkdirs result is not checked; the same path string is returned whether or
                // not creation succeeded.
                mainSDDir.mkdirs();
            }
        }
        return externalRoot + MAIN_SD_SUBFOLDER + fileSeparator;
    }

    private static String getFileSeparator() {
        return System.getProperty("file.separator", "/");
    }

    @SuppressWarnings("unused")
    public static void clearSmokeoutDataDir() {
        String smokeoutDir = getSmokeoutExternalDirectory(SDFileManager.getFileSeparator(), true);
        File smokeoutRoot = new File(smokeoutDir);
        Logger.w("File: " + smokeoutRoot);
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted; otherwise only entries directly inside the folder are deleted.
        File[] list = smokeoutRoot.listFiles();
        if (list != null) {
            for (File file : list) {
                Logger.w("deleting " + file.getName());
                file.delete();
            }
        }
    }

    public boolean writeTextFile(String filename, String text) {
        try {
            Logger.i("Try to write json to " + filename);
            // The filename is used as given, not joined with mSDDataFolderPath, so the caller
            // supplies the full path.
            File myFile = new File(filename);

            if (!myFile.exists()) {
                Logger.i("Try to create new file " + filename);
                myFile.createNewFile();
            }

            // FileOutputStream replaces any existing content, and println adds a trailing line
            // separator after the text.
            PrintWriter pw = new PrintWriter(new FileOutputStream(myFile));
            pw.println(text);
            pw.close();
            // PrintWriter swallows I/O errors, so checkError after close is the only way a failed
            // write is reported here.
            if (pw.checkError()) {
                return false;
            }
            Logger.i("Wrote " + filename + " to sd");
            return true;
        } catch (FileNotFoundException fnferr) {
            Logger.e("file not found exception");
        } catch (IOException ioerr) {
            Logger.e("ioexception " + ioerr.getMessage());
        }
        return false;
    }

    /**
     * Works the same way as readTextFile, except that a read failure is logged.
     */
    public String readTextFileFromSD(String suffix) {
        if (!canReadFromExternal()) {
            return null;
        }

        BufferedReader bufferedReader;
        File file = new File(mSDDataFolderPath + suffix);

        if (!file.exists()) {
            return null;
        }

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            String line;
            StringBuilder total = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                total.append(line).append('\n');
            }

            inputStream.close();

            return total.toString();
        } catch (UnsupportedEncodingException uee) {
        } catch (IOException e) {
            Logger.e("read ioexception: " + e.getMessage());
        }

        // This point is reached only after a read error; the stream is closed quietly and null is
        // returned.
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * The lines are joined with '\n' the same way AssetFileManager does, so callers get the same
     * format from either source.
     */
    @Override
    public String readTextFile(String suffix) {
        if (!canReadFromExternal()) {
            return null;
        }

        BufferedReader bufferedReader;
        File file = new File(mSDDataFolderPath + suffix);

        if (!file.exists()) {
            return null;
        }

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            String line;
            StringBuilder total = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                total.append(line).append('\n');
            }

            inputStream.close();

            return total.toString();
        } catch (IOException e) {

        }

        try {
            inputStream.close();
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public String id() {
        return "<SD>";
    }
}
