/*
 * Reads a text file bundled in the app's assets, addressed by a relative path, through the
 * Context's AssetManager, decoding it as UTF-8.
 */
package com.melroto.smokeout.data.filemanager;

import android.content.Context;
import android.content.res.AssetManager;

import com.melroto.smokeout.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetFileManager extends FileManager {

    private final AssetManager mAssetManager;

    public AssetFileManager(Context ctx) {
        super();
        mAssetManager = ctx.getResources().getAssets();
    }

    @Override
    public String readTextFile(String suffix) {
        BufferedReader bufferedReader;
        InputStream inputStream;
        try {
            inputStream = mAssetManager.open(suffix);
        } catch (IOException ioex) {
            Logger.w("Error opening asset " + suffix);
            // The method returns null when the asset cannot be opened.
            return null;
        }

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            String line;
            StringBuilder total = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line endings, so each line is re-joined with '\n' and the result
                // always ends with a newline, even when the file did not.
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
        // This point is reached only after a read error; the stream is closed and null is
        // returned.
        return null;
    }

    @Override
    public String id() {
        return "<Assets>";
    }
}
