/*
 * Watches edits to an address input and turns typed text into a button once the user ends it with
 * a semicolon or comma. Each edit first drops a selected button if any text is present, then looks
 * at the last character. A trailing separator clears the input and, unless the separator was
 * alone, adds a button for the text before it after checking that text's validity on the
 * AddressBox.
 */
package com.baidu.netdisk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.baidu.netdisk.util.NetdiskLog;

class AddressBoxTextWatcher implements TextWatcher{

    final AddressBox addressBox;

    AddressBoxTextWatcher(AddressBox addressBox){
        this.addressBox = addressBox;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        //输入框内容改变时检查按钮
        if (addressBox.mSelectedButton != -1 && !editable.toString().equals("")) {
            addressBox.removeButton();
            addressBox.resetSelectedButton();
        }

        //如果存在分隔符，自动生成按钮
        if (null != editable && 1 <= editable.length()) {
            // Only the last character is tested, so a separator in the middle of the text does not
            // split it; e.g. "abc;" yields a button for "abc".
            int cursor = editable.length();
            char key = editable.charAt(cursor - 1);
            if (key == ';' || key == ',') {
                NetdiskLog.debug("AddressBox", "key = " + key + " text = " + editable.toString());
                //只有一个分隔符，直接重置内容
                if (1 == cursor) {
                    addressBox.mInput.setText("");
                }
                //其余情况
                else {
                    String sourceStr = editable.toString().substring(0, cursor - 1);
                    if (!AddressBox.isValidAddress(addressBox.mType, sourceStr)) {
                        addressBox.mIsCurrentAddressValid = false;
                    } else if (addressBox.mType == 0 && sourceStr.length() > 17) {
                        addressBox.mIsCurrentAddressValid = false;
                    }
                    addressBox.mInput.setText("");
                    addressBox.addButton (sourceStr, sourceStr);
                    addressBox.setState(0);
                }
            }
        }
    }
}
