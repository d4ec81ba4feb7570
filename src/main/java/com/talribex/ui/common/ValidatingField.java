package com.talribex.ui.common;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field whose content is checked by a FieldValidator. Invalid content is shown with a
 * coloured background; isValid reports the content check (not the layout state) and
 * getNativeValue converts the text to the validator's type. A listener set with setListener hears
 * of every text change and of every setEnabled call.
 */
public class ValidatingField extends JTextField {
	/**
	 * Light red used only for an enabled field with invalid text.
	 */
	private static final Color INVALID_BACKGROUND = new Color(255, 210, 210);

	private final FieldValidator validator;
	private ChangeListener listener;

	public ValidatingField(FieldValidator validator) {
		this.validator = validator;
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				textChanged();
			}
		});
		// Colours the field for its initial empty text, which the validator may already refuse.
		updateBackground();
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * True when the validator accepts the current text.
	 */
	@Override
	public boolean isValid() {
		// Called by Swing while the text field is still being constructed.
		if (validator == null)
			return super.isValid();
		return validator.isValid(getText());
	}

	/**
	 * @throws Exception with the validator's description of a valid value when the text is invalid
	 */
	public Object getNativeValue() throws Exception {
		// Throws with the validator's description rather than converting an invalid text.
		if (!isValid())
			throw new Exception(validator.getValidString());
		return validator.getNativeValue(getText());
	}

	/**
	 * Skips the check, so an invalid text goes to the validator's conversion as it is.
	 */
	public Object getNativeValueNoCheck() {
		return validator.getNativeValue(getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The background is updated before the listener hears of the change.
		setEnabledNoChangeMsg(enabled);
		fireChanged();
	}

	/**
	 * Enables or disables the field without telling the listener.
	 */
	public void setEnabledNoChangeMsg(boolean enabled) {
		super.setEnabled(enabled);
		updateBackground();
	}

	private void textChanged() {
		updateBackground();
		fireChanged();
	}

	private void fireChanged() {
		// Without a listener, a change only shows in the background colour.
		if (listener != null)
			listener.stateChanged(new ChangeEvent(this));
	}

	private void updateBackground() {
		// Guards calls made before the validator field is assigned.
		if (validator == null)
			return;
		// A disabled field never shows the invalid colour, whatever its text.
		setBackground(isEnabled() && !isValid() ? INVALID_BACKGROUND : UIManager.getColor("TextField.background"));
	}
}
