/*
 * Holds the signed-in user's third-party account fields next to the errno inherited from Response,
 * and carries them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle errno, type, pass_name and first_login in the same order, and CREATOR
 * rebuilds an object through that constructor.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Third-party account information of the signed-in user: type (0 for a plain Baidu account),
 * pass_name (the passport user name) and first_login (1 on the first sign-in).
 */
public class AccountThirdInfo extends Response implements Parcelable {

    public int type;

    public String pass_name;

    public int first_login;

    public AccountThirdInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a new field must go at the
     * same position in both or every later value shifts.
     */
    public AccountThirdInfo(Parcel in) {
        errno = in.readInt();
        type = in.readInt();
        pass_name = in.readString();
        first_login = in.readInt();
    }

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'type':" + type + ", 'pass_name':" + pass_name
                + ", 'first_login':" + first_login + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeInt(type);
        dest.writeString(pass_name);
        dest.writeInt(first_login);
    }

    public static final Parcelable.Creator<AccountThirdInfo> CREATOR = new Parcelable.Creator<AccountThirdInfo>() {
        public AccountThirdInfo createFromParcel(Parcel in) {
            return new AccountThirdInfo(in);
        }

        public AccountThirdInfo[] newArray(int size) {
            return new AccountThirdInfo[size];
        }
    };
}
