// Stands in for the GIF service, the outside server that the GIF keyboard's GIF page lists from:
// its GIFs are the .gif files in a folder of this machine, the system property "withu.gif.dir"
// when set, else "gif-service" under java.io.tmpdir.
package com.alravio.withu.modules.emoticongifkeyboard.gifs;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GifService {

    public static final String GIF_DIR_PROPERTY = "withu.gif.dir";

    private GifService() {
    }

    /** The service's GIFs, newest first: each file's URI as its url and thumbnail, its name as its title. */
    public static List<Gif> gifs() {
        String dir = System.getProperty(GIF_DIR_PROPERTY);
        File folder = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "gif-service");
        File[] files = folder.listFiles((parent, name) -> name.endsWith(".gif"));
        List<Gif> gifs = new ArrayList<>();
        if (files == null) return gifs;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            String url = Uri.fromFile(file).toString();
            gifs.add(new Gif(url, url, file.getName()));
        }
        return gifs;
    }
}
