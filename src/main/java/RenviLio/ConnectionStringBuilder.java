package RenviLio;

import java.util.regex.Pattern;

/**
 * Builds "name=value;name=value" text. Pairs keep call order and are never removed.
 */
public class ConnectionStringBuilder 
{
	private StringBuilder connectionString = new StringBuilder();

    // A value that can be written unquoted contains no single or double quote,
    // equals sign, semicolon, whitespace character, or control character.
    private static Pattern SAFE_VALUE_PATTERN =
        Pattern.compile("^[^\"'=;\\s\\p{Cc}]*\\z");
    public void appendPair(String name, String value) 
	{
		appendPairTo(this.connectionString, name,value);
	}
    
    public String build() 
	{
		return this.connectionString.toString();
	}
	
        
    // -----------------------------------------------------------------------
    /**
     * Appends the specified name-value pair to the specified connection string,
     * quoting the value when it contains special characters.
     * Nothing is appended for a null key; a null value leaves only "key=".
     *
     * @param  sb  the connection string being built
     * @param  key  the name part of the pair to append
     * @param  value  the value part of the pair to append
     */
    private static void appendPairTo( StringBuilder sb,
            String key,
            String value )
    {
        if ( null == key )
        {
            return;
        }
        // Separate pairs with ';' unless the string already ends with one.
        if ( sb.length() > 0  &&  ';' != sb.charAt( sb.length() - 1 ) )
        {
            sb.append( ';' );
        }

        // Escape "=" in the key by doubling it.
        sb.append( key.replaceAll( "=", "==" ) );

        sb.append( "=" );
        if ( null == value )
        {
            // null => no text.
        }
        else if ( SAFE_VALUE_PATTERN.matcher( value ).find() )
        {
            // An empty value also matches the pattern. It is written as '' so it stays distinct
            // from a null value, which leaves a bare "key=".
            sb.append( value.equals( "" ) ? "''" : value );
        }
        else if ( value.indexOf( '"' ) > -1 &&
                value.indexOf( '\'' ) == -1 )
        {
            sb.append( '\'' );
            sb.append( value );
            sb.append( '\'' );
        }
        else
        {
            // Anything else goes in double quotes with inner double quotes doubled, e.g. say "hi"
            // becomes "say ""hi""", and a;b becomes "a;b".
            sb.append( '"' );
            sb.append( value.replaceAll( "\"", "\"\"" ) );
            sb.append( '"' );
        }
    } // appendPairTo(...)

}
