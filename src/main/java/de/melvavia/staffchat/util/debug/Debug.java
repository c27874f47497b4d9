/*
 * Debug sink that appends each debug message as a line to debug.txt in the plugin data folder and
 * creates that file up front; dev messages are dropped.
 */
package de.melvavia.staffchat.util.debug;

import de.melvavia.staffchat.interfaces.IDebug;
import de.lanrerex.staffchat.Main.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Debug implements IDebug {
    /**
     * Resolved when the object is built, so the plugin must already be available.
     */
    Path p = Paths.get(Main.getPlugin().getDataFolder()+"/debug.txt");
    public Debug(){
        // The file is created here because the writes open with APPEND but without CREATE, which
        // fails on a missing file.
        if(!p.toFile().exists()) {
            p.toFile().getParentFile().mkdirs(); //Created parent directory if required

            try {
                p.toFile().createNewFile(); //Create file when required
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    public void debug(String s){
        try {
            // Uses the platform default charset; IO errors are rethrown unchecked.
            Files.write(p,(s+"\n").getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public void dev(String s){
    }
}
