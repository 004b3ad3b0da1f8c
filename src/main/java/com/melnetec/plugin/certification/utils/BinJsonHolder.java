/*
 * Holds a JSONArray in a public, mutable field; the array starts empty.
 */
package com.melnetec.plugin.certification.utils;

import org.json.JSONArray;

/**
 * 所支持的银行卡（卡 BIN）列表
 */
public class BinJsonHolder {
    public JSONArray binJson = new JSONArray();
}
