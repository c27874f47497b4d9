/*
 * Contract for the staff-chat password manager. It covers checking a player's password and the
 * permission checks and updates for changing passwords by sender, target player, UUID or name. It
 * also covers logout permission, auto-login eligibility, hooks for login, logout and player
 * activity, and a shutdown hook that persists state.
 */
package de.melvavia.staffchat.interfaces;

import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public interface IPassWdM {
    boolean provePW(ProxiedPlayer p, String pw);

    boolean allow_edit_pw(ProxiedPlayer sender, UUID targetUUID);

    boolean allow_edit_pw(ProxiedPlayer sender, ProxiedPlayer target);

    boolean allow_edit_pw(ProxiedPlayer sender);

    boolean allow_edit_pw(ProxiedPlayer p, String name);

    boolean edit_pw(ProxiedPlayer sender, ProxiedPlayer target, String newPW);

    boolean edit_pw(ProxiedPlayer sender, UUID targetID, String newPW);

    boolean edit_pw(ProxiedPlayer sender, String name, String newPW);

    boolean edit_pw(ProxiedPlayer p, String newPW);

    boolean can_log_out(ProxiedPlayer p, String name);

    boolean can_log_out(ProxiedPlayer p, ProxiedPlayer target);

    boolean can_auto_login(ProxiedPlayer p);

    void logout(ProxiedPlayer p);

    void login(ProxiedPlayer p);

    void did_something(ProxiedPlayer p);

    void on_Disable();
}
