/*
 * Gateway answer that carries a list of banks alongside BaseModel's status fields.
 */
package com.melnetec.plugin.certification.model;

import java.util.ArrayList;

public class BankListModel extends BaseModel {
    public ArrayList<BankModel> bankList;
}
