package itm.nr.admin;

/**
 * AdminCommand
 *
 * Process command for NRserver in nradmin mode
 *
 */

public interface AdminCommand {
	/**
	 * Execute the command
	 *
	 * @param request request
	 */

	void execute (Request request);
}
