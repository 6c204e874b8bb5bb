/*
 * Stand-in for the kd.bos platform: the stored conversion of a material's units
 * (bd_measureunitconv: material, srcunit, desunit, numerator, denominator), or null.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {
	public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
		return BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv", "numerator,denominator",
				new QFilter[] { new QFilter("material", "=", materialId), new QFilter("srcunit", "=", srcUnitId),
						new QFilter("desunit", "=", desUnitId) });
	}
}
