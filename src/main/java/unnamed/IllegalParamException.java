/*
 * An IllegalArgumentException subtype that carries only a message string.
 */
package unnamed;


public final class IllegalParamException extends IllegalArgumentException
{

	public IllegalParamException(String s)
	{
		super(s);
	}
}
