/*
 * Wraps an audio file with its path and a display name made by dropping the last four characters
 * of the file name, so "intro.mp3" gives "intro".
 */
package app.sounds;

import java.io.File;

public class SoundFile {

    private final File file;
    private final String name;
    private final String path;

    public SoundFile(File f) {
        file = f;
        path = f.getPath();
        name = f.getName().substring(0, f.getName().length() - 4);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
