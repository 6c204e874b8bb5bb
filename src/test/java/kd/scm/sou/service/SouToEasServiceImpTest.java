/*
 * Checks the result maps verifyEASBill gives for compare and bid bills. It checks that
 * toContractInfo turns those maps into push parameters or a started flow, and how taskCallBack
 * reads task JSON. The bills come from SouServiceExample.bill, and the rules and flag come from
 * fill.
 */
package kd.scm.sou.service;

import static kd.scm.sou.example.SouServiceExample.BIDBILLCFM;
import static kd.scm.sou.example.SouServiceExample.COMPARE;
import static kd.scm.sou.example.SouServiceExample.bill;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.scm.sou.example.SouServiceExample;

class SouToEasServiceImpTest {
	private final ISouToEasService service = new SouToEasServiceImp();
	private final DynamicObject generated = bill(COMPARE, "CP-102", "materialentry", "PC-7", "PC-8");
	private final DynamicObject open = bill(COMPARE, "CP-101", "materialentry", "PC-7", "");

	@BeforeEach
	void fill() {
		SouServiceExample.fill();
	}

	private Map<String, Object> verify(String target, DynamicObject... bills) {
		String billname = bills[0].getDynamicObjectType().getName();
		return service.verifyEASBill(bills, billname, billname.equals("sou_compare") ? "materialentry" : "entryentity",
				target, "采购合同");
	}

	@Test
	void verifySkipsGeneratedBillsAndGivesTheRules() {
		// CP-102 alone is refused, as checked below, yet together with CP-101 the check passes; a
		// compare bill with no entries passes as well.
		assertEquals("{succed=true, botp=[801,802]}", verify("conm_purcontract", open, generated).toString());
		assertEquals("{succed=true, botp=[801,802]}", verify("conm_purcontract", bill(COMPARE, "CP-103", "materialentry")).toString());
	}

	@Test
	void verifyFailsOnGeneratedBillsAndMissingRules() {
		// The message names the bill and its contract numbers, joined by 、 and ending in a
		// newline.
		assertEquals("{title=采购合同生成失败。, message=比价单：CP-102，已经生成采购合同：PC-7、PC-8，无需再次生成\n, succed=false}",
				verify("conm_purcontract", generated).toString());
		String noRules = "{title=采购合同生成失败。, message=很抱歉，没有查询到可用的转换规则。, succed=false}";
		// No rule leads to pm_purorderbill, for compare bills and bid bills alike.
		assertEquals(noRules, verify("pm_purorderbill", open).toString());
		assertEquals(noRules, verify("pm_purorderbill", bill(BIDBILLCFM, "BC-1", "entryentity", 61L)).toString());
		// An empty bill array is expected to fail with a title unlike the no-rule case.
		assertEquals("{title=获取转换规则失败。, message=很抱歉，没有查询到可用的转换规则。, succed=false}", service
				.verifyEASBill(new DynamicObject[0], "sou_compare", "materialentry", "conm_purcontract", "采购合同").toString());
	}

	@Test
	void verifyGivesBidBillRulesOrNoneWhereNoneAreNeeded() {
		// A bid bill whose entries all have a supplier gets rule 803.
		assertEquals("{succed=true, botp=[803]}",
				verify("conm_purcontract", bill(BIDBILLCFM, "BC-1", "entryentity", 61L)).toString());
		// Success comes with an empty botp in three cases: an entry lacks a supplier, the bill is
		// neither a compare nor a bid bill, or iseasbill is off.
		String none = "{succed=true, botp=}";
		assertEquals(none, verify("conm_purcontract", bill(BIDBILLCFM, "BC-1", "entryentity", 61L, null)).toString());
		DynamicObjectType order = new DynamicObjectType("pm_purorderbill", "采购订单");
		assertEquals(none, verify("conm_purcontract", bill(order, "PO-1", "entryentity", 61L)).toString());
		// With iseasbill off, the pm_purorderbill target that failed for lack of rules now passes.
		MemoryStore.find("bas_sysctrlparameter").get(0).set("data", "{\"iseasbill\":false}");
		assertEquals(none, verify("pm_purorderbill", open).toString());
	}

	@Test
	void toContractInfoGivesThePushParameters() {
		Map<?, ?> param = (Map<?, ?>) service.toContractInfo("SOU", verify("conm_purcontract", open), 101L, 102L);
		// The rules are expected as the Integer list [801,802], and pkstr as the first extra
		// argument, 101.
		assertEquals(Arrays.asList(801, 802), param.get("rules"));
		assertEquals("contract", param.get("tobilltype"));
		assertEquals(101L, param.get("pkstr"));
	}

	@Test
	void toContractInfoStartsTheFlowWithoutRulesAndNothingOnFailure() {
		// The cast passes a single null entry value, because a bare null would be taken as the
		// whole varargs array.
		Map<String, Object> noRules = verify("conm_purcontract", bill(BIDBILLCFM, "BC-1", "entryentity", (Object) null));
		// STARTED_FLOWS is static and kept between tests, so the flow is found by its returned id,
		// counted from 1, and not at position 0.
		Long instanceId = (Long) service.toContractInfo("SOU", noRules, 201L);
		assertArrayEquals(new Object[] { "SOU", Arrays.asList(201L, "") },
				DispatchServiceHelper.STARTED_FLOWS.get(instanceId.intValue() - 1));
		assertNull(service.toContractInfo("SOU", verify("conm_purcontract", generated), 102L));
	}

	@Test
	void taskCallBackGivesAnEndedTasksResult() {
		String data = "\"data\":\"{\\\"success\\\":\\\"true\\\",\\\"result\\\":\\\"7001\\\"}\"";
		// Only an ended task gives its result; an unended task or null input gives "".
		assertEquals("7001", service.taskCallBack(Collections.singletonMap("taskinfo", "{\"taskEnd\":true," + data + "}")));
		assertEquals("", service.taskCallBack(Collections.singletonMap("taskinfo", "{\"taskEnd\":false," + data + "}")));
		assertEquals("", service.taskCallBack(null));
	}
}
