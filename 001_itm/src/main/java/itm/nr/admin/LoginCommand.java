package itm.nr.admin;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoginCommand extends $129
  implements $114
{

  private static final String ROOT_USER = "Root";

  public LoginCommand( PrintStream out, int logLevel )
  {
    super( out, logLevel, "" );
  }

  public void execute( $165 req )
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
      sendResponse( "1 Syntax Error" );
      return;
    }

    // validate the login
    if (login.equals("nradmin"))
    {
      if (!password.equals("")) // password is specified
      {
        String storedPassword = $129.getStoredPassword(); // get admin password

        // handle missing or incorrect password
        if (storedPassword.equals("")) // never set so save it
        {
          try {
            $129.setStoredPassword( password );
          }
          catch (IOException ioex) {
          }
        }
        else // check if it's correct
        {
          if (!password.equals(storedPassword)) // wrong
          {
            // the root password only clears an existing login
            String rootPassword = $129.getProperty(ROOT_USER);
            if (rootPassword.equals(password)) {
              // just remove user previously logged in
              $171.clearLogins();
            }
            sendResponse( ERROR_ACCESS_DENIED );
            return;
          }
        }

        // password matches if we get this far

        // make sure not logged in
        if ($171.isLoggedIn(ROOT_SESSION)) {
          sendResponse( ERROR_ALREADY_LOGGED_IN );
          return;
        }

        // password should be correct now
        $171.login( ROOT_SESSION );

        // send the response
        sendResponse( "0 OK" );

        // log it
        Log.log( this.toString(), "Login successful", 0 );

      }
      else
        sendResponse( ERROR_ACCESS_DENIED );
    }
    else
      sendResponse( ERROR_ACCESS_DENIED );

  }

} // end class LoginCommand
