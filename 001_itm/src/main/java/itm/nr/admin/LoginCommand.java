package itm.nr.admin;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoginCommand extends AdminCommandSet
  implements AdminCommand
{

  private static final String ROOT_USER = "Root";

  public LoginCommand( PrintStream out, int logLevel )
  {
    super( out, logLevel, "" );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String login, password;
    try {
      login = (String) args.elementAt( 0 );
      password = (String) args.elementAt( 1 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // validate the login
    if (login.equals(NAME))
    {
      if (!password.equals("")) // password is specified
      {
        String storedPassword = AdminCommandSet.readPassword(); // get admin password

        // handle missing or incorrect password
        if (storedPassword.equals("")) // never set so save it
        {
          try {
            AdminCommandSet.writePassword( password );
          }
          catch (IOException ioex) {
          }
        }
        else // check if it's correct
        {
          if (!password.equals(storedPassword)) // wrong
          {
            // the root password only clears an existing login
            String rootPassword = AdminCommandSet.readFirstLine(ROOT_USER);
            if (rootPassword.equals(password)) {
              // just remove user previously logged in
              AdminSessions.clearLogins();
            }
            replyStatus( ERROR_ACCESS_DENIED );
            return;
          }
        }

        // password matches if we get this far

        // make sure not logged in
        if (AdminSessions.isLoggedIn(ROOT_SESSION)) {
          replyStatus( ERROR_ALREADY_LOGGED_IN );
          return;
        }

        // password should be correct now
        AdminSessions.login( ROOT_SESSION );

        // send the response
        replyStatus( "0 OK" );

        // log it
        Log.log( this.toString(), "Login successful", 0 );

      }
      else
        replyStatus( ERROR_ACCESS_DENIED );
    }
    else
      replyStatus( ERROR_ACCESS_DENIED );

  }

} // end class LoginCommand
