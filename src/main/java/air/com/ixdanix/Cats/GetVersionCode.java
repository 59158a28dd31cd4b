/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.ixdanix.Cats;

public class GetVersionCode
{
	public static void main(String args[])
	{
		System.out.println( "0.095.3" );
	}
}
