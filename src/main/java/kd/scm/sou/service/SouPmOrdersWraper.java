/*
 * Fills purchase orders that were pushed down from sourcing bills with values from the source
 * rows. The paramMap "data" JSON holds source entry ids. Those ids are queried in the form named
 * by formId, using the projection from getSelects, and the results are indexed by their request
 * entry id. Each order entry whose srcbillentryid matches an indexed row gets header base data,
 * rates and tax mode, plus entry prices, base quantity, discount and source links. storeBaseData
 * caches base records for the whole call, and getDesQtyConv turns the source quantity into the
 * material's base unit. Orders are changed in place and returned.
 */
package kd.scm.sou.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.enums.TaxTypeEnum;

/**
 *
 *	采购订单数据处理服务
 */
public class SouPmOrdersWraper implements ISouPmOrdersWraper {
    @Override
    public List<DynamicObject> wrapPmOrdersBill(List<DynamicObject> orders, Map<String, String> paramMap) {
        // With a null paramMap the orders come back untouched.
        if (paramMap != null) {
            String data = paramMap.get("data");
            String formId = paramMap.get("formId");
            // This is the entry id field that the JSON values are matched against. sou_bidbillcfm
            // uses entryentity.id and every other form uses materialentry.id.
            String idProperty = "materialentry.id";
            if ("sou_bidbillcfm".equals(formId)) {
                idProperty = "entryentity.id";
            }
            // 采购订单、比价单共有主键
            Map<String, DynamicObject> storeMap = new HashMap<>();
            @SuppressWarnings("unchecked")
            Map<String, Long> infosMap = (Map<String, Long>) SerializationUtils.fromJsonString(data, Map.class);
            if (infosMap != null && infosMap.size() > 0) {
                Collection<Long> values = infosMap.values();
                if (!values.isEmpty()) {
                    QFilter qFilter = new QFilter(idProperty, "in", values);
                    DynamicObjectCollection compareColls = QueryServiceHelper.query(formId, getSelects(formId),
                            new QFilter[] { qFilter }, null);
                    for (DynamicObject compareColl : compareColls) {
                        // Rows are keyed by materialentry.prentryid so that order entries can find
                        // them through srcbillentryid. If two rows share a prentryid, the later
                        // row replaces the earlier one.
                        storeMap.put(compareColl.getString("materialentry.prentryid"), compareColl);
                    }
                }
            }
            // A single cache serves all orders in this call, so a supplier or currency shared by
            // many entries is loaded once.
            Map<String, DynamicObject> baseInfoMap = new HashMap<>(orders.size());
            for (DynamicObject order : orders) {
                DynamicObjectCollection billentry = order.getDynamicObjectCollection("billentry");
                for (DynamicObject dynamicObject : billentry) {
                    // Entries with no matching source row keep their existing values.
                    DynamicObject info = storeMap.get(dynamicObject.getString("srcbillentryid"));
                    if (info == null) {
                        continue;
                    }
                    // Header fields are written for every matched entry, so when an order has
                    // several matched entries, the last one decides the order header.
                    DynamicObject person = storeBaseData(baseInfoMap, info.getLong("person.person"),
                            "bd_operator");
                    order.set("operator", person);

                    DynamicObject group = storeBaseData(baseInfoMap, info.getLong("person.group"),
                            "bd_operatorgroup");
                    order.set("operatorgroup", group);

                    DynamicObject settletype = storeBaseData(baseInfoMap, info.getLong("settletype"),
                            "bd_settlementtype");
                    order.set("settletype", settletype);

                    DynamicObject paycond = storeBaseData(baseInfoMap, info.getLong("paycond"),
                            "bd_paycondition");
                    order.set("paycondition", paycond);

                    DynamicObject supplier = storeBaseData(baseInfoMap, info.getLong("materialentry.supplier"),
                            "bd_supplier");
                    order.set("supplier", supplier);

                    DynamicObject quoteCurr = storeBaseData(baseInfoMap, info.getLong("materialentry.quotecurr"),
                            "bd_currency");
                    order.set("settlecurrency", quoteCurr);
                    // The tax rate goes on the entry, while the two exchange rates below go on the
                    // order header.
                    DynamicObject taxrateid = storeBaseData(baseInfoMap, info.getLong("materialentry.taxrateid"),
                            "bd_taxrate");
                    dynamicObject.set("taxrateid", taxrateid);
                    order.set("exchangerate", info.getBigDecimal("materialentry.exrate"));// 本币汇率
                    order.set("exchangetype", info.getBigDecimal("materialentry.entryquotation"));// 报价汇率
                    DynamicObject curr = storeBaseData(baseInfoMap, info.getLong("curr"), "bd_currency");

                    order.set("currency", curr);

                    // The quantity and the receive tolerance quantities are cleared rather than
                    // copied from the source row.
                    dynamicObject.set("qty", null);
                    dynamicObject.set("receiveqtyup", null);
                    dynamicObject.set("receiveqtydown", null);
                    dynamicObject.set("receivebaseqtyup", null);
                    dynamicObject.set("receivebaseqtydown", null);
                    dynamicObject.set("price", info.getBigDecimal("materialentry.price"));// 价格
                    dynamicObject.set("priceandtax", info.getBigDecimal("materialentry.taxprice"));// 含税单价
                    // The source quantity in the source unit is converted to the material's base
                    // unit. For example, 5 units at a conversion of 12/1 gives a base quantity of
                    // 60.
                    BigDecimal baseQty = getDesQtyConv(info.getLong("materialentry.material"),
                            info.getLong("materialentry.unit"), info.getBigDecimal("materialentry.qty"),
                            info.getLong("materialentry.material.baseunit"));
                    dynamicObject.set("baseqty", baseQty);// 基本数量
                    dynamicObject.set("taxrate", info.getBigDecimal("materialentry.taxrate"));// 税率
                    BigDecimal dctrate = info.getBigDecimal("materialentry.dctrate");
                    String taxtype = info.getString("taxtype");
                    // Only the TAXSEXPRICE_EXTAX tax type marks the order as not tax-inclusive.
                    // Any other value, null included, marks it tax-inclusive.
                    if (TaxTypeEnum.TAXSEXPRICE_EXTAX.getVal().equals(taxtype)) {
                        order.set("istax", Boolean.FALSE);
                    } else {
                        order.set("istax", Boolean.TRUE);
                    }
                    dynamicObject.set("discountrate", dctrate);
                    // The discount type becomes "A" only for a rate strictly above zero. A null,
                    // zero or negative rate stores the literal string "NULL".
                    if (dctrate != null && BigDecimal.ZERO.compareTo(dctrate) < 0) {
                        dynamicObject.set("discounttype", "A");
                    } else {
                        dynamicObject.set("discounttype", "NULL");
                    }
                    dynamicObject.set("deliveraddress", info.getString("materialentry.entrydeliaddr"));
                    // The source links always name sou_compare as the source entity and take the
                    // id, entry id, bill number and entry sequence from the queried row.
                    dynamicObject.set("soubillentity", "sou_compare");
                    dynamicObject.set("soubillid", info.getLong("id"));
                    dynamicObject.set("soubillentryid", info.getLong("materialentry.id"));
                    dynamicObject.set("soubillnumber", info.getString("billno"));
                    dynamicObject.set("soubillentryseq", info.getLong("materialentry.seq"));
                }
            }
        }
        return orders;
    }

    /**
     *
     * 保存主数据，避免重复查询
     * @param baseInfoMap 缓存
     * @param pk 主键值
     * @param baseFormId 实体标识
     * @return 基础资料数据
     */
    protected DynamicObject storeBaseData(Map<String, DynamicObject> baseInfoMap, Long pk, String baseFormId) {
        // The key joins the form id and the pk, for example "bd_currency.123", so equal pks of
        // different forms stay separate.
        DynamicObject baseData = baseInfoMap.get(baseFormId + "." + pk);
        if (baseData == null) {
            // A null load result is stored as well, but the next get still sees null, so that pk
            // is loaded again.
            baseData = BusinessDataServiceHelper.loadSingleFromCache(pk, baseFormId);
            baseInfoMap.put(baseFormId + "." + pk, baseData);
        }
        return baseData;
    }

    /**
     *
     * 对应下推的单据实体，获取投影字段
     * @param formId 实体标识
     * @return 投影
     */
    protected String getSelects(String formId) {
        StringBuilder sb = new StringBuilder();

        // Only sou_compare has a field list here; any other formId yields an empty string.
        if ("sou_compare".equals(formId)) {
            sb.append("id,taxtype,billno,person.person").append(",person.group,businesstype")
                    .append(",settletype,curr").append(",materialentry.material,materialentry.material.baseunit")
                    .append(",materialentry.unit").append(",paycond,materialentry.qty,materialentry.id")
                    .append(",materialentry.entrypurorg").append(",materialentry.prbillid,materialentry.prentryid")
                    .append(",materialentry.price,materialentry.taxprice").append(",materialentry.taxrateid")
                    .append(",materialentry.taxrate,materialentry.dctrate").append(",materialentry.supplier")
                    .append(",materialentry.quotecurr,materialentry.entrydeliaddr")
                    .append(",materialentry.seq,materialentry.exrate,materialentry.entryquotation");
        }
        return sb.toString();
    }

    // 转换基本单位数量
    private BigDecimal getDesQtyConv(Long materialId, Long srcUnit, BigDecimal srcQty, Long desUnit) {
        // The result is 0 when any input is null, when no unit conversion exists, when the
        // denominator is 0 or when the target unit record is missing. When the two units are the
        // same, the source quantity is returned unchanged.
        BigDecimal desQty = BigDecimal.ZERO;
        if (materialId == null || srcUnit == null || desUnit == null || srcQty == null) {
            desQty = BigDecimal.ZERO;
        } else {
            if (srcUnit.equals(desUnit)) {
                desQty = srcQty;
            } else {
                DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnit, desUnit);
                if (muConv != null) {
                    int numerator = muConv.getInt("numerator");
                    int denominator = muConv.getInt("denominator");
                    if (denominator != 0) {
                        DynamicObject desUnitObj = BusinessDataServiceHelper.loadSingleFromCache("bd_measureunits",
                                "id,precision,precisionaccount", new QFilter[] {new QFilter("id", "=", desUnit) });
                        // Rounds half up by default; precisionaccount 2 rounds down, 3 rounds up.
                        int unitPrecisionType = BigDecimal.ROUND_HALF_UP;
                        if (desUnitObj != null) {
                            int unitPrecision = desUnitObj.getInt("precision");
                            int precisionAccount = desUnitObj.getInt("precisionaccount");
                            if (precisionAccount == 2) {
                                unitPrecisionType = BigDecimal.ROUND_DOWN;
                            } else if (precisionAccount == 3) {
                                unitPrecisionType = BigDecimal.ROUND_UP;
                            }
                            // Multiplying before dividing means the only rounding is the final
                            // scale to the unit precision.
                            desQty = srcQty.multiply(new BigDecimal(numerator)).divide(new BigDecimal(denominator),
                                    unitPrecision, unitPrecisionType);
                        }
                    }
                }
            }
        }
        return desQty;
    }
}
