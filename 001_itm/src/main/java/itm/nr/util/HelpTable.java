package itm.nr.util;

/**
 * The help texts of the admin commands, read from etc/Help.cat: one text for each command name,
 * and the text under <code>DEFAULT</code> for commands without one.
 */
public class HelpTable extends ConfigFile {
}
