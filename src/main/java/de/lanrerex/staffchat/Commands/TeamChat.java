/*
 * Handles the proxy command "tc": a player with teamchat.use logs into the staff chat with a
 * password checked by the IPassWdM, and once listed in Main.login can chat, list members, log out,
 * change passwords or switch the language. execute dispatches on the first argument, and any first
 * word that is not a known subcommand is relayed as chat text to logged-in players holding
 * teamchat.see. Main.login is the shared state that every subcommand reads and that login,
 * auto-login and logout change. Supplying the IPassWdM through setPassWdM probes it with null
 * arguments and prints a warning if it accepts them.
 */
package de.lanrerex.staffchat.Commands;

import de.melvavia.staffchat.interfaces.IPassWdM;
import de.melvavia.staffchat.util.Config;
import de.melvavia.staffchat.util.Lang;
import de.lanrerex.staffchat.Main.Main;

import java.util.Arrays;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TeamChat extends Command {
	
	
	/**
	 * Password backend used for checking, changing and auto-login; set only through setPassWdM so
	 * the probe always runs.
	 */
	private IPassWdM passWdM;
	/**
	 * Registers the command name "tc" with the proxy.
	 */
	public TeamChat(IPassWdM passWdM) {
		super("tc");
		setPassWdM(passWdM);
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;
			if (p.hasPermission("teamchat.use")) {
				if (args.length > 0) {
					// Login is dispatched before the debug line and before the login check, since
					// a player not yet logged in must still reach it.
					if(args[0].equalsIgnoreCase("login")) {
						loginPlayer(p,args);
						return;
					}
					// only the subcommand is logged, the arguments may contain a password
					Main.debug(sender+" executes command: "+args[0]);
					if(!Main.login.contains(p)) {
						p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.MUSTLOGGEDIN"));
						return;
					}
					switch(args[0].toLowerCase())
					{
					case "logout":
						logoutPlayer(p,args);
						return;
					case "help":
						p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.HELP"));
						return;
					case "list":
						listPlayers(p,args);
						return;
					case "setpw":
					case "chpw":
						setpw(p,args);
						return;
					case "chlang": 
					case "setlang":
						chlang(p,args);
						return;
				// Chat text: every argument is joined with a leading space, so "tc hi all" gives "
				// hi all". The sender needs only to be logged in, not teamchat.see, to send.
				default: 
					if (Main.login.contains(p)) {
						for (ProxiedPlayer all : Main.login) {
							if (all.hasPermission("teamchat.see")) {
								String nachricht = "";
								for (String s : args) {
									nachricht = nachricht + " " + s;
								}
								all.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX")) + "§b§l"
										+ p.getDisplayName() + Lang.getString("MSG.TAG") + nachricht);
							}
						}
					}
					else {							
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',
								Lang.getString("MSG.PREFIX")) + Lang.getString("MSG.MUSTLOGGEDIN"));
					}
					}
					
				} else {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Lang.getString("MSG.PREFIX")) + Lang.getString("MSG.HELP"));
				}

			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						Lang.getString("MSG.PREFIX")) + Lang.getString("MSG.NOPERMS"));
			}
		} else {
			sender.sendMessage("§cMust be a player!");
		}
	}
	private void chlang(ProxiedPlayer p, String[] args) {
		if(!p.hasPermission("teamchat.admin")) {
			p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.NOPERMS"));
			return;
		}
		// Only "tc chlang <lang>" changes anything; more arguments are rejected.
		if(args.length==1)
			p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.PROVIDELANGUAGE"));
		else if(args.length==2) {
			String old_lang = Config.getString("Language");
			Config.setString("Language",args[1]);
			try {
				// A false result still keeps the new language, but the player is warned with the
				// outdated-language messages first.
				if(!Lang.init()) {
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.OUTDATEDLANGUAGE"));
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.OUTDATEDLANGUAGE2"));
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.LANGCHANGED"));	
				}
				else
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.LANGCHANGED"));	
			}
			catch(RuntimeException e) {
				// A RuntimeException from Lang.init puts the previous language value back before
				// saving.
				Config.setString("Language",old_lang);
				p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.INVALIDLANGUAGE"));
			}
			// Saving and re-initialising run on both paths, so the config file and loaded messages
			// reflect whichever language is left set.
			Main.getInstance().saveConfig();
			Lang.init();
		}
		else {
			p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.INVALIDARGS"));
		}
	}
	@SuppressWarnings("deprecation")
	private void setpw(ProxiedPlayer p, String[] args) {
		// One argument asks for a password, two change the caller's own password if the backend
		// allows it, three change another player's password.
		if(args.length==1)
			p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.PWCHANGER.PROVIDEPASSWORD"));
		else if(args.length ==2) {
			if(passWdM.allow_edit_pw(p)){
				if(passWdM.edit_pw(p, args[1])) {
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.PWCHANGER.PWCHANGED"));
				}
				else {
					Main.debug(p+args[0]);
					p.sendMessage("PLease report this error to the devs.");
				}
			}
			else {
				p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.PWCHANGER.NOPERM"));
			}
		}
		else if(args.length==3) {
			// the target is given either as UUID or as player name
			try {
				// A name such as "Steve" makes UUID.fromString throw, which sends the call to the
				// name-based edit_pw in the catch block.
				UUID targetUUID = UUID.fromString(args[1]);
				if(passWdM.edit_pw(p,targetUUID,args[2])) {
					
					Main.dev(p+args[0]+args[1]);
					p.sendMessage(Lang.getString("MSG.PWCHANGER.PWCHANGED"));
				}
				else{
					Main.debug(p+args[0]+args[1]);
					p.sendMessage(Lang.getString("MSG.INVALIDARGS"));
				}
				
			}
			catch(Exception e) {
				// Reached for any exception in the try block, including one thrown by the
				// UUID-based edit_pw, and then retries with args[1] as a name.
				if(passWdM.edit_pw(p, args[1], args[2])) {
					Main.dev(p+args[0]+args[1]);
					p.sendMessage(Lang.getString("MSG.PWCHANGER.PWCHANGED"));
				}
				else{
					Main.debug(p+args[0]+args[1]);
					p.sendMessage(Lang.getString("MSG.INVALIDARGS"));
				}
			}
		}
		else {
			Main.debug(p+args[0]);
			p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.INVALIDARGS"));
		}
	}
	private void listPlayers(ProxiedPlayer p, String[] args) {
		if (Main.login.contains(p)) {
			p.sendMessage("");
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.PH1")
					+ ChatColor.translateAlternateColorCodes('&',
							(Lang.getString("MSG.PREFIX").substring(0, Lang.getString("MSG.PREFIX").length() - 2)))
					+ Lang.getString("MSG.PH2"));
			// Each logged-in member is listed with the name of the server they are connected to.
			for (ProxiedPlayer all : Main.login) {
				p.sendMessage(Lang.getString("MSG.PREFIX") + "§c" + all.getName() + Lang.getString("MSG.LOGGEDINON")
						+ all.getServer().getInfo().getName());
			}
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.PH1")
					+ ChatColor.translateAlternateColorCodes('&',
							(Lang.getString("MSG.PREFIX").substring(0, Lang.getString("MSG.PREFIX").length() - 2)))
					+ Lang.getString("MSG.PH2"));
		} else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.MUSTLOGGEDIN"));
		}
	}
	private void logoutPlayer(ProxiedPlayer p, String[] args) {
		if(Main.login.contains(p)) {
			// The broadcast below goes only to players still in Main.login, so the leaving player
			// gets only the self message.
			Main.login.remove(p);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX"))+Lang.getString("MSG.STAFF.LOGOUT.SELF"));
			// If Main.login held the player more than once, one remove leaves it there and no
			// logout broadcast is sent.
			if(!Main.login.contains(p)) {
				for(ProxiedPlayer all:BungeeCord.getInstance().getPlayers()) {
					if(Main.login.contains(all)) {
						all.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX"))+Lang.getString("MSG.STAFF.LOGOUT.PREFIX")+p.getDisplayName()+Lang.getString("MSG.STAFF.LOGOUT.SUFFIX"));
					}
				}
			}
		}
		else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX"))+Lang.getString("MSG.STAFF.LOGOUT.ALREADY"));
		}
	}
	private void loginPlayer(ProxiedPlayer p, String[] args) {
			if(!Main.login.contains(p)) {
				// Exactly "tc login <password>" is accepted; any other count shows the help text.
				if(args.length != 2){
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.HELP"));
					return;
				}
				if(!passWdM.provePW(p,args[1])){
					p.sendMessage(Lang.getString("MSG.PREFIX")+Lang.getString("MSG.WRONGPASSWORD"));
					return;
				}
				// The backend is told about the login before the player joins Main.login, and the
				// player is added before the broadcast, so they also receive the join message.
				passWdM.login(p);
				Main.login.add(p);
				Main.debug(p+" logged in ");
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX"))+Lang.getString("MSG.STAFF.LOGIN.SELF"));
				for(ProxiedPlayer all:BungeeCord.getInstance().getPlayers()) {
					if(Main.login.contains(all)) {
						all.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX")+Lang.getString("MSG.STAFF.LOGIN.PREFIX")+p.getDisplayName()+Lang.getString("MSG.STAFF.LOGIN.SUFFIX")));
					}
				}
			}
			else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX"))+Lang.getString("MSG.STAFF.LOGIN.ALREADY"));
			}
	}
	/**
	 * Stores the backend first, then probes it; a failed probe only prints a warning and the
	 * backend stays in use.
	 */
	public void setPassWdM(IPassWdM passWdM) {
		this.passWdM = passWdM;
		if(!test_pwdm(passWdM))
		{
			String unsafe_PWdM ="YOUR ARE USING AN INSECURE CONFIG OF TEAMCHAT OR AN UNSECURE PassWdM\n\nUSE IT AT YOUR OWN RISK, AND DON'T EXPECT HELP FOR THINGS THAT HAPPEN BECAUSE OF THIS CONFIGURATION.";
			System.out.println(unsafe_PWdM);
		}
		
	}
	/**
	 * Returns false if the backend reports that a null player may auto-login or that a null player
	 * or name may edit a password; an exception from a probe counts as passing it.
	 */
	private boolean test_pwdm(IPassWdM passWdM) {
		try {
			if(passWdM.can_auto_login(null))
				return false;
		}
		catch(Exception e) {}
		try {
			if(passWdM.allow_edit_pw(null,"")||passWdM.allow_edit_pw(null,(ProxiedPlayer)null))
				return false;
		}
		catch(Exception e) {}
		return true;
	}
	
	/**
	 * Forwards the disable signal to the backend so it can release its own resources.
	 */
	public void on_Disable() {
		passWdM.on_Disable();
	}

	public IPassWdM getPassWdM() {
		return passWdM;
	}

	/**
	 * Returns true only when the backend allows auto-login and the player was not yet logged in;
	 * the login and broadcast steps match loginPlayer without a password check.
	 */
	public boolean try_auto_login(ProxiedPlayer p) {
		if(passWdM.can_auto_login(p)) {
			if(!Main.login.contains(p )) {
				passWdM.login(p);
				Main.login.add(p);
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX"))+Lang.getString("MSG.STAFF.LOGIN.SELF"));
				for(ProxiedPlayer all:BungeeCord.getInstance().getPlayers()) {
					if(Main.login.contains(all)) {
						all.sendMessage(ChatColor.translateAlternateColorCodes('&',Lang.getString("MSG.PREFIX")+Lang.getString("MSG.STAFF.LOGIN.PREFIX")+p.getDisplayName()+Lang.getString("MSG.STAFF.LOGIN.SUFFIX")));
					}
				}
				return true;
			}
		}
		return false;
	}
}
