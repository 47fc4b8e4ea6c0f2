package com.selrimex.mt.jni;

/**
 * Order matters, because MTHighLevel.init maps native codes to these constants by ordinal.
 */
public enum MTHighLevel$InitResult
{
  OK,  LICENSEKEY_INVALID,  LICENSEKEY_MISSING,  LICENSEKEY_EXPIRED,  LICENSEKEY_ONLY_FOR_BETA,  BETA_EXPIRED,  UNKNOWN,  NOT_YET_INITED;
  
  private MTHighLevel$InitResult() {}
}
