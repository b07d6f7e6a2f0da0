package com.daldato.dxbb.view.keyboard;

/**
 * An interface defining the contracts of a Keyboard, it should be implemented
 * by any class that functions as an on-screen keyboard: pressing keys and
 * calls, pasting, clearing, toggling the key type and hiding the keyboard.
 * 
 */
public interface Keyboard {

	void pressKey(int keycode);

	void pressCall();

	/**
	 * BaseKeyboard posts each of these as an event on the keyboard bus instead of acting itself.
	 */
	void pressDualSimCall(boolean primary);

	void paste();

	void clear();

	void toggleKeyType(boolean showExKeys);

	void hideKeyboard(boolean withAnimation);
}
