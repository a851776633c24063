package com.tortavik.lens.cpp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tortavik.lens.cpp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lensFull";
  public static final int VERSION_CODE = 924;
  public static final String VERSION_NAME = "2.0.0.5";
  public static final String BLUR_MODEL = "blurv1.tortavik";
  public static final String CAF_MODEL = "cafv27.tortavik";
  public static final String CA_MODEL = "cav28.tortavik";
  public static final String CCAH_MODEL = "ccahv26.tortavik";
  public static final String CCA_MODEL = "ccav26.tortavik";
  public static final String CCFA_MODEL = "ccfav26.tortavik";
  public static final String CHA_MODEL = "chav1.tortavik";
  public static final String CHFA_MODEL = "chfav1.tortavik";
  public static final String CS_MODEL = "csv18.tortavik";
  public static final String LDC_MODEL = "lcv1.tortavik";
  public static final String LD_MODEL = "ldv12.tortavik";
  public static final String OD_MODEL = "odv1.tortavik";
  public static final String PD_MODEL = "pdv7.tortavik";
  public static final String RCF_MODEL = "rcfv31.tortavik";
  public static final String RCH_MODEL = "rchv19.tortavik";
  public static final String RCN_MODEL = "rcnv19.tortavik";
  public static final String RDC_MODEL = "rdcv7.tortavik";
  public static final String RW_MODEL = "rwv13.tortavik";
  public static final String SO_MODEL = "sov4.tortavik";
  public static final String TFULL51K_MODEL = "tfull51k.tortavik";
}
