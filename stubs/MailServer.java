// Stand-in for the SMTP server that mail.props points at, not a real mail server: GreenMail on
// mail.smtp.host:mail.smtp.port, taking the mail.username/mail.password login only, and printing
// each mail it receives until it is stopped.
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.jalvovia.Emailer;

public final class MailServer
{
	
	/**
	 * Starts the server and prints each received mail.
	 * 
	 * @param aArgs Unused
	 */
	public static void main(String[] aArgs) throws Exception
	{
		new Emailer();
		Properties config = Emailer.fMailServerConfig;
		GreenMail server = new GreenMail(new ServerSetup(Integer.parseInt(config.getProperty("mail.smtp.port")), config.getProperty("mail.smtp.host"), ServerSetup.PROTOCOL_SMTP));
		server.setUser(config.getProperty("mail.username"), config.getProperty("mail.password"));
		server.start();
		System.out.println("MAILSERVER: listening on " + config.getProperty("mail.smtp.host") + ":" + config.getProperty("mail.smtp.port"));
		Set<String> printed = new HashSet<>();
		while (true)
		{
			for (MimeMessage message : server.getReceivedMessages())
				if (printed.add(message.getMessageID()))
					System.out.println("MAILSERVER: TO:" + message.getHeader("To", ",") + " SUBJECT:" + message.getSubject() + " BODY:" + GreenMailUtil.getBody(message));
			Thread.sleep(500);
		}
	}
	
}
