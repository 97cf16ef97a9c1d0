/*
 * Handles key presses on the address box input. On key-down, Enter turns the typed text into a
 * button through addInput2Button. Delete removes a button only when the input is empty. Any other
 * key-down resets the selected button and is left to the input's default handling.
 */
package com.baidu.netdisk.ui;

import android.view.KeyEvent;
import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class AddressBoxKeyListener implements View.OnKeyListener{
    final AddressBox box;

    AddressBoxKeyListener(AddressBox box) {
        this.box = box;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Runs for every action, up and down alike, so any key event clears the error shown on the
        // input.
        box.mInput.setError(null);

		NetdiskLog.debug(
				"onKeycodex",
				" " + v + " keyCode = " + keyCode + " event.getAction() = "
						+ event.getAction()
						+ box.mInput.getText().toString());
        final int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                box.addInput2Button();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
				NetdiskLog.debug("onKeycode",
						" " + v + " " + box.mInput.getText().toString());
				// With text present, returning false lets the input delete a character itself
				// instead of removing a button.
				if (box.mInput.getText().toString().equals("")) {

					box.removeButton();

					box.resetSelectedButton();
					return true;
				} else {

					box.resetSelectedButton();
					return false;
				}
            }

			// Reached for key-down of any key other than Enter or Delete.
			box.resetSelectedButton();
			return false;
        }

        // Key-up and all other actions are never consumed.
        return false;
    }
}
