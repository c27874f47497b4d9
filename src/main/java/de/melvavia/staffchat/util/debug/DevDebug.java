/*
 * Extends the file-backed debug sink so that dev messages are also kept, appended as lines to
 * dev.txt next to debug.txt.
 */
package de.melvavia.staffchat.util.debug;

import de.lanrerex.staffchat.Main.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Debug output that additionally writes dev messages to dev.txt
 */
public class DevDebug extends Debug {
    Path devPath = Paths.get(Main.getPlugin().getDataFolder()+"/dev.txt");

    public DevDebug(){
        // The parent constructor sets up debug.txt first; dev.txt is then created the same way,
        // because the appends need a file that already exists.
        super();
        if(!devPath.toFile().exists()) {
            devPath.toFile().getParentFile().mkdirs(); //Created parent directory if required

            try {
                devPath.toFile().createNewFile(); //Create file when required
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void dev(String s){
        try {
            Files.write(devPath,(s+"\n").getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
