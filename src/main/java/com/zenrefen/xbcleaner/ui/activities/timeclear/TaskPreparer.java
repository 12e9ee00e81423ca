/*
 * Loads the custom clean list for the timed clean.
 */
package com.zenrefen.xbcleaner.ui.activities.timeclear;

import com.zenrefen.xbcleaner.App;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

import app.filebrowser.FileStore;

/** The timed clean's preparation: the custom clean list, read from where the file tab saves it. */
public class TaskPreparer {

    public static void prepare() {
        // Reads the set written by AddUserFileDialog from the same app-private file name.
        try (ObjectInputStream ois = new ObjectInputStream(App.appContext.openFileInput("user_defined_clear_files"))) {
            FileStore.userDefinedPaths = (Set<String>) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // On any failure, including a file that was never written, userDefinedPaths keeps its
            // current value.
            e.printStackTrace();
        }
    }
}
