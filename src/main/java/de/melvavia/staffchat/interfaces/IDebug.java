/*
 * Contract for debug sinks: debug takes general trace lines, dev takes developer output.
 */
package de.melvavia.staffchat.interfaces;

public interface IDebug {

    public void debug(String s);

    public void dev(String s);
}
