/*
 * Helpers for bid-confirmation bills: a supplier check over all entries, and a rule lookup that
 * defers to SouCompareBillUtil.
 */
package kd.scm.sou.common;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定标单工具
 */
public class SouBidCfmBillUtil {
	/**
	 * 所有分录都已填写供应商
	 */
	public static boolean isValideData(DynamicObject[] bills, String entryKey) {
		// Entries of every bill are pooled, so no bills, or bills without entries, give true.
		return Arrays.stream(bills).flatMap(bill -> bill.getDynamicObjectCollection(entryKey).stream())
				.allMatch(entry -> entry.get("supplier") != null);
	}

	/**
	 * 获取单据到目标单据的转换规则，同比价单
	 */
	public static String getBotpRule(DynamicObject[] bills, String entryKey, String targetBill) {
		return SouCompareBillUtil.getBotpRule(bills, targetBill);
	}
}
