/*
 * Runs wrapOrder on fill's data and checks the order fields taken from compare bill 101. It then
 * edits the stored compare row and unit 52 in place to check rounding, tax type, discount and
 * base-data lookup.
 */
package kd.scm.sou.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.scm.common.enums.TaxTypeEnum;
import kd.scm.sou.example.SouServiceExample;

class SouPmOrdersWraperTest {
	private final ISouPmOrdersWraper wraper = new SouPmOrdersWraper();
	private DynamicObject compare;
	private DynamicObject unit;

	@BeforeEach
	void fill() {
		SouServiceExample.fill();
		// These are the stored rows, not copies, so setting values on them changes what the
		// wrapper reads.
		compare = MemoryStore.find("sou_compare", new QFilter("id", "=", 101L)).get(0);
		unit = MemoryStore.find("bd_measureunits", new QFilter("id", "=", 52L)).get(0);
	}

	private DynamicObject wrap() {
		return SouServiceExample.wrapOrder(wraper);
	}

	private DynamicObject wrapEntry() {
		return wrap().getDynamicObjectCollection("billentry").get(0);
	}

	@Test
	void fillsTheOrderFromTheMatchedCompareEntry() {
		// Entry 501 takes compare entry 301's prices, tax, discount, address and source ids, while
		// 509 stays as it was. Its baseqty is 2.5 x 12 / 7 = 4.2857..., rounded to 4.29.
		assertEquals("{billentry=[{srcbillentryid=501, qty=null, taxrateid={id=91, name=13%}, receiveqtyup=null,"
				+ " receiveqtydown=null, receivebaseqtyup=null, receivebaseqtydown=null, price=10, priceandtax=11.3,"
				+ " baseqty=4.29, taxrate=13, discountrate=5, discounttype=A, deliveraddress=深圳仓,"
				+ " soubillentity=sou_compare, soubillid=101, soubillentryid=301, soubillnumber=CP-101,"
				+ " soubillentryseq=1}, {srcbillentryid=509, qty=4}], operator={id=21, name=张三},"
				+ " operatorgroup={id=31, name=采购一组}, settletype={id=71, name=电汇},"
				+ " paycondition={id=72, name=月结30天}, supplier={id=61, name=供应商甲},"
				+ " settlecurrency={id=82, number=USD}, exchangerate=7.1, exchangetype=1,"
				+ " currency={id=81, number=CNY}, istax=true}", wrap().toString());
	}

	@Test
	void baseqtyFollowsTheUnitsPrecisionAndRounding() {
		// Rounding 4.2857...: precisionaccount 1 gives 4.29, 2 gives 4.28, and 3 with precision 4
		// gives 4.2858, so the modes act as half-up, down and up.
		unit.set("precisionaccount", 2);
		assertEquals(new BigDecimal("4.28"), wrapEntry().get("baseqty"));
		unit.set("precisionaccount", 3);
		unit.set("precision", 4);
		assertEquals(new BigDecimal("4.2858"), wrapEntry().get("baseqty"));
		// With the order unit equal to the base unit, 2.5 is kept without conversion.
		compare.set("materialentry.unit", 52L);
		assertEquals(new BigDecimal("2.5"), wrapEntry().get("baseqty"));
	}

	@Test
	void exclusiveTaxAndZeroDiscount() {
		// Tax type "2" turns istax off, and a zero discount rate gives discounttype "NULL" instead
		// of "A".
		compare.set("taxtype", TaxTypeEnum.TAXSEXPRICE_EXTAX.getVal());
		compare.set("materialentry.dctrate", BigDecimal.ZERO);
		DynamicObject order = wrap();
		assertEquals(false, order.get("istax"));
		assertEquals("NULL", order.getDynamicObjectCollection("billentry").get(0).get("discounttype"));
	}

	@Test
	void baseDataOfTwoTypesWithTheSameId() {
		// Currency 82 exists too, so the tax rate must come from bd_taxrate alone.
		MemoryStore.add("bd_taxrate", "id", 82L, "name", "9%");
		compare.set("materialentry.taxrateid", 82L);
		assertEquals("{id=82, name=9%}", wrapEntry().get("taxrateid").toString());
	}
}
