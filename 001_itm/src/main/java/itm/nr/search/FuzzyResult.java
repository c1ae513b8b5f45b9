package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;

/** A Fuzzy Result. Typed so that response can be sctructure properly **/

public class FuzzyResult extends NrspResponse
{
  private String query;
  private String format;

  public FuzzyResult( String name, String server )
  {
    super( name, server );
  }

  public FuzzyResult
      ( DataInput input ) throws IOException
  {
    super( input );
  }

  /**
   * CascadeConnection uses this form to read a FUZZY reply together with its request.
   */
  public FuzzyResult
      ( DataInput input, CommandParser request )
    throws IOException
  {
    super( input, request );
  }
}
