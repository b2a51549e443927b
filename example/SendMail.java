// Example: sends a notification mail with the settings in mail.props.
import org.jalvovia.Emailer;

public final class SendMail
{
	
	/**
	 * Sends a mail.
	 * 
	 * @param aArgs Subject and body
	 */
	public static void main(String[] aArgs)
	{
		new Emailer().sendEmail(aArgs[0], aArgs[1]);
	}
	
}
