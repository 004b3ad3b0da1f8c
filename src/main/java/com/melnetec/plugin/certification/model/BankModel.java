/*
 * Bank name and code, passable between components as a Parcelable.
 */
package com.melnetec.plugin.certification.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankModel implements Parcelable {
    public String bankName;
    public String bankCode;

    public BankModel() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; changing one order without the
     * other swaps name and code.
     */
    BankModel(Parcel in) {
        bankName = in.readString();
        bankCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankCode);
    }

    public static final Creator<BankModel> CREATOR = new Creator<BankModel>() {
        @Override
        public BankModel createFromParcel(Parcel in) {
            return new BankModel(in);
        }

        @Override
        public BankModel[] newArray(int size) {
            return new BankModel[size];
        }
    };
}
