/*
 * Builds a Test button for a store location field and runs the check when it is pressed. The typed
 * path must name an existing, regular, readable file, which is then loaded as a key store by
 * trying types in an order picked from the file's first bytes. The first type that loads opens a
 * StoreContentsDialog on the store; otherwise an error dialog is shown. The key password falls
 * back to the store password when no key password field is given or it is blank.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;

import java.awt.Component;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * Helper methods for testing configured store locations.
 */
class StoreLocationTestSupport
{
	private StoreLocationTestSupport()
	{
	}

	static JButton createTestButton(Component parent, JTextComponent locationField, JPasswordField passwordField, String storeLabel)
	{
		// Variant without a key password field, so the key password is always the store password.
		return createTestButton(parent, locationField, passwordField, null, storeLabel);
	}

	static JButton createTestButton(Component parent, JTextComponent locationField, JPasswordField passwordField, JPasswordField keyPasswordField, String storeLabel)
	{
		JButton button = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));

		button.addActionListener(e -> testLocation(parent, locationField, passwordField, keyPasswordField, storeLabel));
		return button;
	}

	private static void testLocation(Component parent, JTextComponent locationField, JPasswordField passwordField, JPasswordField keyPasswordField, String storeLabel)
	{
		String location = StringUtils.trim(locationField.getText());

		if (StringUtils.allWhitespace(location))
		{
			MessageDialog.showErrorDialog(parent, I18NHelper.getUIString("store_location_test_empty"), "commonui_error");
			return;
		}

		Path path = Paths.get(location);

		if (!Files.exists(path))
		{
			MessageDialog.showErrorDialog(parent, I18NHelper.getUIString("store_location_test_not_found"), "commonui_error");
			return;
		}
		if (!Files.isRegularFile(path))
		{
			MessageDialog.showErrorDialog(parent, I18NHelper.getUIString("store_location_test_not_regular_file"), "commonui_error");
			return;
		}
		if (!Files.isReadable(path))
		{
			MessageDialog.showErrorDialog(parent, I18NHelper.getUIString("store_location_test_not_readable"), "commonui_error");
			return;
		}
		try
		{
			// A missing store password field means an empty password.
			String password = passwordField == null ? "" : new String(passwordField.getPassword());
			String keyPassword = keyPasswordField == null ? password : new String(keyPasswordField.getPassword());

			if (StringUtils.allWhitespace(keyPassword))
			{
				keyPassword = password;
			}

			StoreDetails storeDetails = loadStore(path, password);

			if (storeDetails != null)
			{
				// The last argument is true only when a key password field was supplied.
				StoreContentsDialog contentsDialog = new StoreContentsDialog(parent, path, storeDetails.type, storeDetails.keyStore, getPasswordChars(password), getPasswordChars(keyPassword), keyPasswordField != null);

				contentsDialog.setVisible(true);
				return;
			}
			// Reached when no store type loaded the file, including when the password is wrong for
			// every type.
			MessageDialog.showErrorDialog(parent, I18NHelper.getUIString("store_location_test_cant_open"), "commonui_error");
			return;
		}
		catch (Exception e)
		{
			MessageDialog.showExceptionDialog(parent, e, "commonui_error");
			return;
		}
	}

	private static StoreDetails loadStore(Path path, String password)
	{
		String[] supportedTypes = getSupportedTypes(path);

		for (String type : supportedTypes)
		{
			// A fresh stream is opened for each attempt because a failed load may already have
			// consumed the previous one.
			try (InputStream inputStream = Files.newInputStream(path))
			{
				KeyStore keyStore = KeyStore.getInstance(type);

				keyStore.load(inputStream, getPasswordChars(password));
				// The first type that loads wins, and its name is carried along for the contents
				// dialog.
				return new StoreDetails(type, keyStore);
			}
			catch (Exception e)
			{
				// Try the next supported store type.
			}
		}
		return null;
	}

	private static String[] getSupportedTypes(Path path)
	{
		try (InputStream inputStream = Files.newInputStream(path))
		{
			byte[] header = new byte[4];

			// Only when four bytes were read and all match this fixed header is JKS tried first; a
			// shorter file or any mismatch falls through to the PKCS12-first order.
			if (inputStream.read(header) == header.length && (header[0] & 0xff) == 0xfe && (header[1] & 0xff) == 0xed && (header[2] & 0xff) == 0xfe && (header[3] & 0xff) == 0xed)
			{
				return new String[]{"JKS", "PKCS12"};
			}
		}
		catch (Exception e)
		{
			// Fall back on trying both common types below.
		}
		return new String[]{"PKCS12", "JKS"};
	}

	private static char[] getPasswordChars(String password)
	{
		return password == null ? new char[0] : password.toCharArray();
	}

	private static class StoreDetails
	{
		private final String type;
		private final KeyStore keyStore;

		private StoreDetails(String type, KeyStore keyStore)
		{
			this.type = type;
			this.keyStore = keyStore;
		}
	}
}
