/*
 * Maps the tax-type constant to the code stored on bills.
 */
package kd.scm.common.enums;

/**
 * 计税类型
 */
public enum TaxTypeEnum {
	/** 不含税价 */
	TAXSEXPRICE_EXTAX("2");

	private final String val;

	TaxTypeEnum(String val) {
		this.val = val;
	}

	public String getVal() {
		return val;
	}
}
