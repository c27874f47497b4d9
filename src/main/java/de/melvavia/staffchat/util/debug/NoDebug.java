/*
 * Debug sink that discards both debug and dev messages.
 */
package de.melvavia.staffchat.util.debug;

import de.melvavia.staffchat.interfaces.IDebug;

public class NoDebug implements IDebug {
    public void debug(String s) {
    }

    public void dev(String s) {
    }
}
