package org.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.custom.Functions;

public final class Emailer
{
	
	/**
	 * Configurations and settings for the mail server.
	 */
	public static Properties fMailServerConfig = new Properties();
	
	/**
	 * Constructor
	 */
	
	public Emailer()
	{
		// The configuration is static, so every new instance reloads the settings that all
		// instances share.
		fetchConfig();
	}
	
	/**
	 * Sends out email(s) to recipient(s) based on configuration file at <code>/resources/mail.props</code>
	 * 
	 * @param aSubject Email subject
	 * @param aBody Email content
	 */
	public void sendEmail(String aSubject, String aBody)
	{
		
		Functions.printLog("EMAILER:[SEND] INF - Trying to send mail[FROM:" + fMailServerConfig.getProperty("mail.username") + ",TO:" + fMailServerConfig.getProperty("mail.to") + ",CC:" + fMailServerConfig.getProperty("mail.cc.to") + "]");
		
		sendEmail(fMailServerConfig.getProperty("mail.username"), fMailServerConfig.getProperty("mail.password"), fMailServerConfig.getProperty("mail.to"), aSubject, aBody);
		// CC goes out as a second, separate message, only when mail.cc.enabled is "true" in any
		// letter case.
		if ("true".equalsIgnoreCase(fMailServerConfig.getProperty("mail.cc.enabled")))
			sendEmail(fMailServerConfig.getProperty("mail.username"), fMailServerConfig.getProperty("mail.password"), fMailServerConfig.getProperty("mail.cc.to"), aSubject, aBody);
	}
	
	/**
	 * Sends out an email to a recipient. It uses <code>fMailServerConfig</code> parameters for the session configuration and the given credentials for authentication.
	 * 
	 * @param aFromEmailAddr Sender email account
	 * @param aFromEmailPass email account password
	 * @param aEmailTo Reciever's email account
	 * @param aSubject Email subject
	 * @param aBody Email content
	 */
	public void sendEmail(final String aFromEmailAddr, final String aFromEmailPass, String aEmailTo, String aSubject, String aBody)
	{
		// Create a session authenticated with the sender's credentials
		Session session = Session.getInstance(fMailServerConfig, new Authenticator()
		{
			// JavaMail asks for these credentials only when the server requests authentication.
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(aFromEmailAddr, aFromEmailPass);
			}
		});

		MimeMessage message = new MimeMessage(session);
		try
		{
			// Set To: header field of the header.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(aEmailTo));
			// Set Subject: header field
			message.setSubject(aSubject);
			// Now set the actual message
			message.setText(aBody);
			// Send message
			Transport.send(message);
			
		}
		catch (MessagingException mex)
		{
			// A malformed address also lands here, since AddressException is a MessagingException;
			// the caller gets no signal.
			Functions.printLog("EMAILER:[SEND] ERR - Cannot send email. " + mex.getLocalizedMessage());
		}
	}
	
	/**
	 * Refreshes or reloads <code>fMailServerConfig</code> configuration.
	 */
	public void refreshConfig()
	{
		// Clearing first drops keys that were removed from the file; if the file then cannot be
		// read, the shared configuration stays empty.
		fMailServerConfig.clear();
		fetchConfig();
	}
	
	/**
	 * Fetches and loads the email configuration.
	 */
	private void fetchConfig()
	{
		String path = "/resources/mail.props";
		try (InputStream input = getClass().getResourceAsStream(path))
		{
			if (input == null)
			{
				Functions.printLog("Emailer:[FETCHCONFIG] ERROR Cannot open and load mail server properties file.");
				return;
			}
			// load merges into the existing entries, so keys absent from the file keep their
			// earlier values.
			fMailServerConfig.load(input);
			
		}
		catch (IOException ex)
		{
			Functions.printLog("Emailer:[FETCHCONFIG] ERROR Cannot open and load mail server properties file.");
		}
	}
	
}
