package com.obvovan.mfc.brprint.location;

// common key for each different locations.
public class APLocationKVSKeys$CommonKey {

}
