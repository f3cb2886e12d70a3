/*
 * Stand-in for the SenseTime effects SDK (not served by any registry): effect files bundled in the
 * app's assets, listed by folder and copied out where the engine can read them.
 */
package com.sensetime.stmobile.STEffect;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class FileUtils {
    public static ArrayList<FilterItem> getFilterFiles(Context context, String folder) {
        ArrayList<FilterItem> items = new ArrayList<>();
        for (String name : list(context, folder)) {
            items.add(new FilterItem(folder + "/" + name));
        }
        return items;
    }

    public static void copyStickerFiles(Context context, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        for (String name : list(context, folder)) {
            try (InputStream in = context.getAssets().open(folder + "/" + name)) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException("cannot copy sticker " + name, e);
            }
        }
    }

    public static ArrayList<StickerItem> getStickerFiles(Context context, String folder) {
        ArrayList<StickerItem> items = new ArrayList<>();
        File[] files = new File(context.getFilesDir(), folder).listFiles();
        if (files != null) {
            for (File file : files) {
                items.add(new StickerItem(file.getPath()));
            }
        }
        return items;
    }

    private static String[] list(Context context, String folder) {
        try {
            return context.getAssets().list(folder);
        } catch (IOException e) {
            return new String[0];
        }
    }
}
