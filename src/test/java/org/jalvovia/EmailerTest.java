/*
 * Tests Emailer against an in-process GreenMail SMTP server that the JUnit rule starts around each
 * test. Each test first reloads the config and registers the sender account, then sends through
 * Emailer and checks what GreenMail received. Tests change the static fMailServerConfig directly,
 * so setUp's reload keeps one test's changes out of the next.
 */
package org.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.management.UnixOperatingSystemMXBean;

public class EmailerTest
{
	
	@Rule
	public final GreenMailRule fGreenMail = new GreenMailRule(ServerSetupTest.SMTP);
	
	private final Emailer fEmailer = new Emailer();
	
	@Before
	public void setUp()
	{
		fEmailer.refreshConfig();
		// Registers the account the default send path logs in with; the wrong-password test relies
		// on "secret" being correct.
		fGreenMail.setUser("sender@localhost", "secret");
	}
	
	private void assertMail(MimeMessage aMessage, String aTo) throws Exception
	{
		// Only the first recipient is checked, so each mail is expected to carry exactly its own
		// address first.
		assertEquals(aTo, aMessage.getAllRecipients()[0].toString());
		assertEquals("Subject", aMessage.getSubject());
		assertEquals("Body", GreenMailUtil.getBody(aMessage));
	}
	
	@Test
	public void sendsToConfiguredRecipient() throws Exception
	{
		fEmailer.sendEmail("Subject", "Body");
		MimeMessage[] messages = fGreenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertMail(messages[0], "to@localhost");
	}
	
	@Test
	public void sendsSeparateCcWhenEnabledInAnyCase() throws Exception
	{
		// Mixed case checks the flag is read case-insensitively; the copy must arrive as a second,
		// separate message.
		Emailer.fMailServerConfig.setProperty("mail.cc.enabled", "TrUe");
		fEmailer.sendEmail("Subject", "Body");
		MimeMessage[] messages = fGreenMail.getReceivedMessages();
		assertEquals(2, messages.length);
		assertMail(messages[0], "to@localhost");
		assertMail(messages[1], "cc@localhost");
	}
	
	@Test
	public void sendsWithGivenAccount() throws Exception
	{
		fGreenMail.setUser("other@localhost", "pass");
		fEmailer.sendEmail("other@localhost", "pass", "someone@localhost", "Subject", "Body");
		MimeMessage[] messages = fGreenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertMail(messages[0], "someone@localhost");
	}
	
	@Test
	public void wrongPasswordOrEmptyAddressIsLoggedNotSent()
	{
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Send failures are only logged, not thrown, so stdout is captured to see them; autoflush
		// pushes each line into the buffer.
		System.setOut(new PrintStream(log, true));
		try
		{
			fEmailer.sendEmail("sender@localhost", "wrong", "to@localhost", "Subject", "Body");
			fEmailer.sendEmail("sender@localhost", "secret", "", "Subject", "Body");
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(0, fGreenMail.getReceivedMessages().length);
		assertTrue(log.toString().contains("EMAILER:[SEND] ERR - Cannot send email."));
	}
	
	@Test
	public void refreshConfigReloadsFromFile()
	{
		Emailer.fMailServerConfig.setProperty("mail.to", "changed@localhost");
		Emailer.fMailServerConfig.setProperty("mail.extra", "dropped");
		// The cast only succeeds on a Unix-like JVM; elsewhere it throws and fails the test.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 50; i++)
			fEmailer.refreshConfig();
		// Equal counts after 50 reloads mean each reload closes the file it opens.
		assertEquals(open, os.getOpenFileDescriptorCount());
		assertEquals("to@localhost", Emailer.fMailServerConfig.getProperty("mail.to"));
		// Null shows a reload replaces the properties rather than merging into them.
		assertNull(Emailer.fMailServerConfig.getProperty("mail.extra"));
	}
	
}
