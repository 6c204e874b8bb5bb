/*
 * Loads one fixed data set into MemoryStore, then drives the three sourcing services through their
 * interfaces and prints each result. fill must run before any service call, because it clears the
 * store, sets user 1001 and adds every row the services and tests read. bill and wrapOrder build
 * the in-memory bills handed to the services. The three test classes reuse fill, bill and
 * wrapOrder, so changing a row here changes what those tests expect.
 */
package kd.scm.sou.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.sou.service.ISouGroupParamerterService;
import kd.scm.sou.service.ISouPmOrdersWraper;
import kd.scm.sou.service.ISouToEasService;
import kd.scm.sou.service.SouGroupParamerterServiceImp;
import kd.scm.sou.service.SouPmOrdersWraper;
import kd.scm.sou.service.SouToEasServiceImp;

/**
 * Plays the platform's part: fills the stand-in's store, sets the user and calls the services
 * through their interfaces.
 */
public class SouServiceExample {
	/**
	 * bill compares types by reference, so only this instance gives pcbillno entries; a new
	 * DynamicObjectType named sou_compare would get supplier entries.
	 */
	public static final DynamicObjectType COMPARE = new DynamicObjectType("sou_compare", "比价单");
	public static final DynamicObjectType BIDBILLCFM = new DynamicObjectType("sou_bidbillcfm", "定标单");

	/** 用户 1001：小组 31、32 启用，33 停用；小组 34 属于另一个用户 */
	public static void fill() {
		// The store is static and tests edit its rows in place, so clearing first gives every call
		// the same starting rows.
		MemoryStore.clear();
		// RequestContext keeps this user after MemoryStore.clear, so a test that clears the store
		// still runs as user 1001, whose enabled groups are 31 and 32.
		RequestContext.get().setCurrUserId(1001L);
		MemoryStore.add("pur_bizperson", "id", 2001L, "user", 1001L, "group", 31L, "enable", "1");
		MemoryStore.add("pur_bizperson", "id", 2002L, "user", 1001L, "group", 32L, "enable", "1");
		MemoryStore.add("pur_bizperson", "id", 2003L, "user", 1001L, "group", 33L, "enable", "0");
		MemoryStore.add("pur_bizperson", "id", 2004L, "user", 1002L, "group", 34L, "enable", "1");
		MemoryStore.add("bas_sysctrlparameter", "id", 9001L, "appid", "SE7SAP7HR2N", "data",
				"{\"foperatorgroupisolate\":true,\"iseasbill\":true}");
		// Inquiry 3000, with group 0, is expected to pass both group filters. Inquiry 3500, with
		// person 0 and group 35, is expected to pass only the untyped one.
		MemoryStore.add("sou_inquiry", "id", 3000L, "group", 0L, "person", 20L, "person.group", 0L);
		// For each loop value g this adds inquiry g*100 with group and person.group g and person
		// g-10, so 3100 has person 21 and group 31.
		for (long group = 31; group <= 34; group++) {
			MemoryStore.add("sou_inquiry", "id", group * 100, "group", group, "person", group - 10,
					"person.group", group);
		}
		MemoryStore.add("sou_inquiry", "id", 3500L, "group", 35L, "person", 0L, "person.group", 35L);
		MemoryStore.add("bd_operator", "id", 21L, "name", "张三");
		MemoryStore.add("bd_operatorgroup", "id", 31L, "name", "采购一组");
		MemoryStore.add("bd_supplier", "id", 61L, "name", "供应商甲");
		MemoryStore.add("bd_settlementtype", "id", 71L, "name", "电汇");
		MemoryStore.add("bd_paycondition", "id", 72L, "name", "月结30天");
		MemoryStore.add("bd_currency", "id", 81L, "number", "CNY");
		MemoryStore.add("bd_currency", "id", 82L, "number", "USD");
		MemoryStore.add("bd_taxrate", "id", 91L, "name", "13%");
		MemoryStore.add("bd_measureunits", "id", 51L, "name", "箱", "precision", 0, "precisionaccount", 1);
		MemoryStore.add("bd_measureunits", "id", 52L, "name", "个", "precision", 2, "precisionaccount", 1);
		// Unit 51 converts to base unit 52 at 12/7 for material 41, so the compare quantity 2.5
		// becomes 30/7, about 4.2857, and unit 52's precision 2 makes that 4.29.
		MemoryStore.add("bd_measureunitconv", "id", 95L, "material", 41L, "srcunit", 51L, "desunit", 52L,
				"numerator", 12, "denominator", 7);
		// Two rules lead from sou_compare to the contract entity and one leads from
		// sou_bidbillcfm, so rule lists come out as [801,802] and [803].
		MemoryStore.add("botp_convertrule", "id", 801L, "sourceentity", "sou_compare", "targetentity", "conm_purcontract");
		MemoryStore.add("botp_convertrule", "id", 802L, "sourceentity", "sou_compare", "targetentity", "conm_purcontract");
		MemoryStore.add("botp_convertrule", "id", 803L, "sourceentity", "sou_bidbillcfm", "targetentity", "conm_purcontract");
		// Builds compare bills 101 (CP-101) and 102 (CP-102), with one entry each, 301 and 302,
		// whose prentryid values are 501 and 502.
		for (long entry = 301; entry <= 302; entry++) {
			MemoryStore.add("sou_compare", "id", entry - 200, "billno", "CP-" + (entry - 200), "taxtype", "1",
					"person.person", 21L, "person.group", 31L, "settletype", 71L, "curr", 81L, "paycond", 72L,
					"materialentry.id", entry, "materialentry.seq", 1, "materialentry.prentryid", entry + 200,
					"materialentry.material", 41L, "materialentry.material.baseunit", 52L, "materialentry.unit", 51L,
					"materialentry.qty", new BigDecimal("2.5"), "materialentry.price", new BigDecimal("10"),
					"materialentry.taxprice", new BigDecimal("11.3"), "materialentry.taxrateid", 91L,
					"materialentry.taxrate", new BigDecimal("13"), "materialentry.dctrate", new BigDecimal("5"),
					"materialentry.supplier", 61L, "materialentry.quotecurr", 82L,
					"materialentry.exrate", new BigDecimal("7.1"), "materialentry.entryquotation", BigDecimal.ONE,
					"materialentry.entrydeliaddr", "深圳仓");
		}
	}

	/** 单据，每个分录的值依次为 pcbillno（定标单为 supplier） */
	public static DynamicObject bill(DynamicObjectType type, String billno, String entryKey, Object... entryValues) {
		DynamicObject bill = new DynamicObject(type, "billno", billno);
		for (Object value : entryValues) {
			// Entries get no type. A bill given no entry values has no entry collection until one
			// is read, and getDynamicObjectCollection then adds an empty one.
			bill.getDynamicObjectCollection(entryKey).add(new DynamicObject(null,
					type == COMPARE ? "pcbillno" : "supplier", value));
		}
		return bill;
	}

	/** 采购订单：分录 501 来自比价单分录 301 的请购分录，分录 509 没有对应的比价单 */
	public static DynamicObject wrapOrder(ISouPmOrdersWraper wraper) {
		DynamicObject order = new DynamicObject(new DynamicObjectType("pm_purorderbill", "采购订单"));
		order.getDynamicObjectCollection("billentry").add(new DynamicObject(null, "srcbillentryid", 501L, "qty", 3));
		// Entry 509 matches no compare entry and is expected to keep only its own values, qty 4.
		order.getDynamicObjectCollection("billentry").add(new DynamicObject(null, "srcbillentryid", 509L, "qty", 4));
		Map<String, String> param = new HashMap<>();
		param.put("formId", "sou_compare");
		// The parameters name the compare form and, as JSON, compare entry 301.
		param.put("data", "{\"0\":301}");
		return wraper.wrapPmOrdersBill(Collections.singletonList(order), param).get(0);
	}

	public static void main(String[] args) {
		fill();
		ISouGroupParamerterService groupService = new SouGroupParamerterServiceImp();
		// Both the person type and a null type are tried; with fill's rows the person filter
		// admits inquiries 3000, 3100 and 3200.
		for (String type : new String[] { "person", null }) {
			QFilter filter = groupService.getCurrUserGroupFilter(type);
			System.out.println("getCurrUserGroupFilter(" + type + "): " + filter + " -> sou_inquiry "
					+ QueryServiceHelper.query("sou_inquiry", "id", new QFilter[] { filter }, null));
		}

		System.out.println("wrapPmOrdersBill: " + wrapOrder(new SouPmOrdersWraper()));

		ISouToEasService toEasService = new SouToEasServiceImp();
		DynamicObject generated = bill(COMPARE, "CP-102", "materialentry", "PC-7", "PC-8");
		// CP-101's second entry has an empty pcbillno while every CP-102 entry has one;
		// verifyEASBill refuses CP-102 alone but passes the pair.
		DynamicObject open = bill(COMPARE, "CP-101", "materialentry", "PC-7", "");
		System.out.println("verifyEASBill CP-102: "
				+ toEasService.verifyEASBill(new DynamicObject[] { generated }, "sou_compare", "materialentry",
						"conm_purcontract", "采购合同"));
		Map<String, Object> rules = toEasService.verifyEASBill(new DynamicObject[] { open, generated },
				"sou_compare", "materialentry", "conm_purcontract", "采购合同");
		System.out.println("verifyEASBill CP-101, CP-102: " + rules);
		System.out.println("toContractInfo: " + toEasService.toContractInfo("SOU_CONTRACT", rules, 101L));
		// The second entry's null supplier is expected to give success with an empty botp, so
		// toContractInfo below starts a flow and returns its instance id.
		Map<String, Object> noRules = toEasService.verifyEASBill(
				new DynamicObject[] { bill(BIDBILLCFM, "BC-1", "entryentity", 61L, null) }, "sou_bidbillcfm",
				"entryentity", "conm_purcontract", "采购合同");
		System.out.println("verifyEASBill BC-1: " + noRules);
		System.out.println("toContractInfo: flow instance "
				+ toEasService.toContractInfo("SOU_CONTRACT", noRules, 201L));

		Map<String, Object> returnData = new HashMap<>();
		// The task's data is JSON held inside a JSON string, hence the double escaping; with
		// taskEnd true, taskCallBack is expected to return 7001.
		returnData.put("taskinfo",
				"{\"taskEnd\":true,\"data\":\"{\\\"success\\\":\\\"true\\\",\\\"result\\\":\\\"7001\\\"}\"}");
		System.out.println("taskCallBack: " + toEasService.taskCallBack(returnData));
	}
}
