/*
 * Lists the states a license check can report and maps each one to a localized message.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

public enum LicenseInfoType{

	NO_LICENSE,EXPIRED,WRONG_VERSION,CORRUPT,VALID;

	@Override
	public String toString(){
		// VALID, and any constant without its own branch, takes the final else and reads as valid.
		if(NO_LICENSE.equals(this))
			return I18NHelper.getUIString("license_info_no_license_file");
		else if(EXPIRED.equals(this))
			return I18NHelper.getUIString("license_info_expired");
		else if(WRONG_VERSION.equals(this))
			return I18NHelper.getUIString("license_info_wrong_version");
		else if(CORRUPT.equals(this))
			return I18NHelper.getUIString("license_info_corrupt");
		else 
			return I18NHelper.getUIString("license_info_valid");
	}

}
