/* Stands in for the video player SDK's update server (com.baidu.cyberplayer.Configuration's
 * download_server and switch_server), which can't be reached here: answers the SDK's queries from
 * the player plug-in packages kept in the data folder. */
package stubserver;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The player plug-in, kept as data/player/VERSION.tar.gz: the newest is the current version (see
 * {@link CloudServer#setPlayerVersion}); with none kept, {@link #FIRST_VERSION} is packed. Calls
 * (the SDK's queries are bare words after "?"):
 * <ul>
 * <li>/update.php?PLATFORM&DEVELOPER&CPU&FEATURE&query: {"VERSION": the current version}</li>
 * <li>/update.php?PLATFORM&DEVELOPER&CPU&FEATURE[&VERSION]: {"URL": the address of that version's
 * package, the current one when none is named or kept}</li>
 * <li>/switch.php?plat=&dev=&jar=: {"PRIVILEGE":"false","UPDATE":"true","RANGE":[{"VERSION":v}...]},
 * every version kept being one the SDK may update to</li>
 * <li>/player/NAME: the package</li>
 * </ul>
 * A package holds libs/armeabi/libcyberplayer.so, a placeholder: the player engine is not rebuilt,
 * and its stand-in (com.baidu.video) loads no library.
 */
final class PlayerApi implements CloudServer.Area {

    /** The version packed when the data folder keeps none: the player SDK's own (Configuration.version). */
    static final String FIRST_VERSION = "0.8.9.2";

    private static final String SUFFIX = ".tar.gz";

    private final CloudServer server;

    PlayerApi(CloudServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Call c) throws Exception {
        if ("/update.php".equals(c.path)) {
            List<String> kept = versions();
            String version = kept.get(kept.size() - 1);
            if (c.has("query")) {
                c.json(200, Call.obj("VERSION", version));
                return true;
            }
            for (String named : kept) {
                if (c.has(named)) {
                    version = named;
                }
            }
            c.json(200, Call.obj("URL", server.baseUrl() + "/player/" + version + SUFFIX));
            return true;
        }
        if ("/switch.php".equals(c.path)) {
            JSONArray range = new JSONArray();
            for (String version : versions()) {
                range.put(Call.obj("VERSION", version));
            }
            c.json(200, Call.obj("PRIVILEGE", "false", "UPDATE", "true", "RANGE", range));
            return true;
        }
        if (c.path.startsWith("/player/")) {
            File pack = new File(folder(), c.path.substring("/player/".length()));
            if (pack.isFile() && pack.getParentFile().equals(folder())) {
                c.file(pack, "application/x-gzip");
            } else {
                c.bytes(404, "text/plain", new byte[0]);
            }
            return true;
        }
        return false;
    }

    private File folder() {
        return new File(server.dataDir, "player");
    }

    /** The versions kept, oldest first; {@link #FIRST_VERSION} is packed when there is none. */
    private synchronized List<String> versions() throws IOException {
        List<String> versions = new ArrayList<String>();
        File[] files = folder().listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith(SUFFIX)) {
                    String version = name.substring(0, name.length() - SUFFIX.length());
                    int at = 0;
                    while (at < versions.size() && MiscApi.newer(version, versions.get(at))) {
                        at++;
                    }
                    versions.add(at, version);
                }
            }
        }
        if (versions.isEmpty()) {
            pack(FIRST_VERSION);
            versions.add(FIRST_VERSION);
        }
        return versions;
    }

    /** The newest version kept. */
    String currentVersion() throws IOException {
        List<String> versions = versions();
        return versions.get(versions.size() - 1);
    }

    /** Packs the plug-in package of this version (libs/ and libs/armeabi/ come before the library). */
    synchronized void pack(String version) throws IOException {
        File dir = folder();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        byte[] library = ("placeholder of the video player engine " + version + "\n").getBytes(StandardCharsets.UTF_8);
        File part = new File(dir, version + SUFFIX + ".part");
        OutputStream file = new FileOutputStream(part);
        try {
            TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(file));
            tar.putArchiveEntry(new TarArchiveEntry("libs/"));
            tar.closeArchiveEntry();
            tar.putArchiveEntry(new TarArchiveEntry("libs/armeabi/"));
            tar.closeArchiveEntry();
            TarArchiveEntry entry = new TarArchiveEntry("libs/armeabi/libcyberplayer.so");
            entry.setSize(library.length);
            tar.putArchiveEntry(entry);
            tar.write(library);
            tar.closeArchiveEntry();
            tar.close();
        } finally {
            file.close();
        }
        if (!part.renameTo(new File(dir, version + SUFFIX))) {
            throw new IOException("cannot keep " + part);
        }
    }
}
