package com.obvovan.mfc.brprint.location;

//AccessPoint Location KV Store
public interface APLocationKVSKeys {
}
