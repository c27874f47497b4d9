/*
 * Declares how players' passwords are verified and changed, with permission checks for editing
 * one's own, another online player's or a named player's password.
 */
package de.melvavia.staffchat.util;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public interface IPassWdM {
    public boolean provePW(ProxiedPlayer pp, String pw);
    public boolean allow_edit_pw(ProxiedPlayer pp, ProxiedPlayer target);
    public boolean allow_edit_pw(ProxiedPlayer pp);
    public boolean allow_edit_pw(ProxiedPlayer pp, String name);
    public boolean edit_pw(ProxiedPlayer pp, ProxiedPlayer target, String newPW);
    public boolean edit_pw(ProxiedPlayer pp, String name, String newPW);
    public boolean edit_pw(ProxiedPlayer pp, String newPW);
    /**
     * Writes the stored passwords out; the implementation also calls it after each successful
     * edit.
     */
    public void on_Disable();
}
